// Stand-in for the Kuaishou content SDK's ContentItem: the item a content-page event is about.
package com.kwad.sdk.export.model;

public class ContentItem {
    public int materialType;
    public int position;
}
