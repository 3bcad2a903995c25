/**
 * Places a piece at the center of a board column and drops it from one cell above the board toward
 * its row. The vertical offset grows as step squared and is clamped at the row. For example, with
 * 20-pixel cells and row 2, it lands on the 8th stepY call, since 64 ≥ 60.
 */
public class Scroller {

    public int column;

    public int centerX;
    public int row;
    public int posY;
    public int step;
    public int kind;

    public Scroller() {
    }

    public Scroller(int column, int row, int kind) {
        this.column = column;
        this.row = row;
        this.kind = kind;
        centerX = GameCanvas.boardX + GameCanvas.cellWidth * (column) + GameCanvas.cellWidth / 2;
        posY = GameCanvas.boardY - GameCanvas.cellHeight;
        step = 0;
    }

    public void setColumn(int c) {
        // centerX is recomputed only here and in the constructor, so later board moves are not
        // reflected.
        column = c;
        centerX = GameCanvas.boardX + GameCanvas.cellWidth * (column) + GameCanvas.cellWidth / 2;
    }

    public void setRow(int r) {
        row = r;
    }

    public int getCenterX() {
        return centerX;
    }

    public int stepY() {
        if (posY < GameCanvas.boardY + GameCanvas.cellHeight * (row)) {
            step++;
        }
        posY = (GameCanvas.boardY - GameCanvas.cellHeight + (step * step) > GameCanvas.boardY + GameCanvas.cellHeight * (row)) ? GameCanvas.boardY + GameCanvas.cellHeight * (row) : GameCanvas.boardY - GameCanvas.cellHeight + (step * step);
        return posY;
    }

    public boolean isMoving() {
        if (posY < GameCanvas.boardY + GameCanvas.cellHeight * (row)) {
            return true;
        }
        return false;
    }

    /**
     * Changes only the target; posY and step are kept, so the fall continues from its current
     * speed.
     */
    public void moveToRow(int targetRow) {
        setRow(targetRow);
    }
}
