/*
 * Plain record of one ad slot with public fields and no checks.
 */
package melralio.model;

/**
 * 广告位：平台、平台广告位 id 与累计权重（0-100）
 */
public class AdSource {
    public String id;
    public String platform;
    public int weight;
}
