/**
 * The points of one clear, flying from the pickup cell to the gauge over lifetime frames. item
 * plays the effect at the gauge once it has arrived.
 */
public class ScorePopup {

    public int age;
    public final int lifetime = 20;
    public int value;
    public MenuItem item = new MenuItem();
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;

    public ScorePopup(int x, int y, int targetX, int targetY, int points) {
        startX = x;
        startY = y;
        this.targetX = targetX;
        this.targetY = targetY;
        value = points;
    }

    public int getX() {
        return startX + (targetX - startX) * age / lifetime;
    }

    public int getY() {
        return startY + (targetY - startY) * age / lifetime;
    }

    public int getScore() {
        return value;
    }

    public void update() {
        age++;
    }
}
