/*
 * Bare mutable pair of strings, both null until assigned.
 */
package calmevex.model;

public class KeyValuePair {

    public String key;
    public String value;

}
