// Stand-in for the dalriria (shanhu) platform's ad size, in pixels.
package melralio.entity;

public class DalririaSize {
    public final int width;
    public final int height;

    public DalririaSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
