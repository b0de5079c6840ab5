/**
 * Starts hidden, and only showAt makes it visible.
 */
class Entity {
    protected int timerA;
    protected int timerB;
    protected int posX = Resources.zeroValue;
    protected boolean visible = false;
    protected int posY;
    protected int size;

    public Entity() {
        this.timerA = Resources.zeroValue;
        this.timerB = Resources.zeroValue;
    }

    public void showAt(int p_x, int p_y, int p_size) {
        posX = p_x;
        posY = p_y;
        size = p_size;
        visible = true;
    }

    /**
     * Keeps the last position and size.
     */
    public void hide() {
        visible = false;
    }
}
