/*
 * Plain node record holding four ints x, y, w and h, a char key with an int value, and links named
 * left, right, parent, next and prev; set overwrites every field in one call.
 */
package unnamed;

public final class TreeNode {
    public int x;
    public int y;
    public int w;
    public int h;
    public char key = '\uffff';
    public int value;
    public TreeNode left = null;
    public TreeNode right = null;
    public TreeNode parent = null;
    public TreeNode next = null;

    public TreeNode prev = null;


    public TreeNode() {
    }

    public final void set(int x, int y, int w, int h, char key, int value, TreeNode left, TreeNode right, TreeNode parent, TreeNode next, TreeNode prev) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.key = key;
        this.value = value;
        this.left = left;
        this.right = right;
        this.parent = parent;
        this.next = next;
        this.prev = prev;
    }
}
