package calmevex.drawable;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/**
 * One command of SVG path data: its letter and parameters, which may be scaled in place before
 * toPath builds the path.
 */
public class PathCommand {
    public final PathParser.PathDataNode node;
    public char type;
    public float[] params;

    public PathCommand(PathParser.PathDataNode node) {
        this.node = node;
        this.type = node.mType;
        this.params = node.mParams;
    }

    public static void toPath(PathCommand[] commands, Path path) {
        PathParser.PathDataNode[] nodes = new PathParser.PathDataNode[commands.length];
        for (int i = 0; i < commands.length; i++) {
            nodes[i] = commands[i].node;
            nodes[i].mParams = commands[i].params;
        }
        PathParser.PathDataNode.nodesToPath(nodes, path);
    }
}
