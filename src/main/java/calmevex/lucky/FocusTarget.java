package calmevex.lucky;

/**
 * 聚光灯对象基础接口类。
 * 所有要被聚光灯触及的对象都必须实现该接口。
 */
public interface FocusTarget {
    /**
     * 当聚光灯照到该对象时，激活该对象
     */
    public void setFocus(boolean focus);


}
