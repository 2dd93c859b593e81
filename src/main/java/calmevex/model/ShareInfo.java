/*
 * Mutable holder for a share title, content text and url string.
 */
package calmevex.model;

public class ShareInfo {

    public String title;
    public String content;
    public String url;

}
