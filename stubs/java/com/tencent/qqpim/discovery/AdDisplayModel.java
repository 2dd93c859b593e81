// Stand-in for the qqpim discovery SDK's AdDisplayModel: a type only, passed along with a download ad.
package com.tencent.qqpim.discovery;

public class AdDisplayModel {
}
