/*
 * Plain data holder pairing a package name with its display name.
 */
package calmevex.model;

/**
 * The app that leaves a folder behind when it is uninstalled.
 */
public class ResidualInfo {
    public String packageName;
    public String appName;
}
