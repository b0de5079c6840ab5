/**
 * Holds one screen object's kind, position and visibility. showAt sets all three and makes it
 * visible, while hide only clears the visible flag.
 */
class Entity {
    protected int stickCount;
    protected int crumbleTimer;
    protected int kind = 0;
    protected boolean visible = false;
    protected int x;
    protected int y;

    public Entity() {
        this.stickCount = 0;
        this.crumbleTimer = 0;
    }

    public void showAt(int p_kind, int p_x, int p_y) {
        kind = p_kind;
        x = p_x;
        y = p_y;
        visible = true;
    }

    /**
     * Keeps the last position and kind.
     */
    public void hide() {
        visible = false;
    }
}
