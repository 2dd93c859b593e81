/*
 * Plain data holder with public fields. AppUtils.loadJunkRules returns these grouped by package
 * name.
 */
package calmevex.model;

/**
 * One junk location of an app: path is relative to the storage root, and a segment starting with
 * "<<<" is a regular expression for the names at that level; title names the entry.
 */
public class JunkRule {
    public String path;
    public String title;
}
