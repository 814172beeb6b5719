/*
 * Ring buffer of tiles 10 rows high and 32 columns wide, addressed by absolute column numbers
 * wrapped modulo 32, with cells drawn from a pool. reset lays a 24-column floor in the bottom row
 * and sets score and combo.
 */
package com.game.core.game.world;

import com.badlogic.gdx.utils.Pool;

public final class TileGrid{
    /**
     * 320 slots are 10 rows of 32 columns, stored row by row.
     */
    public Cell2[] cells = new Cell2[320];
    public int columnCount;
    public int combo;

    public boolean lastWasAscent;

    public int groundRow = 9;
    public boolean lastWasGap = false;

    public int score;
    public Pool<Cell2> cellPool = new Pool<Cell2>(150) {
        @Override
        protected final Cell2 newObject() {
            return new Cell2();
        }
    };

    public final Cell2 cellAt(int column, int row) {
        // Rows outside 0 to 9 or negative columns give null; column 33 row 9 maps to 9 * 32 + 1 =
        // 289, the same slot as column 1.
        return row >= 0 && row < 10 && column >= 0 ? this.cells[row * 32 + column % 32] : null;
    }

    public final void reset() {
        for (int col = 0; col < 24; col++) {
            this.setCell(col, 9, 0);
        }

        this.columnCount = 24;
        this.score = 10000;
        this.combo = 0;
    }

    public final void setCell(int column, int row, int index) {
        // Each call takes a cell from the pool and overwrites whatever the slot held.
        Cell2 cell = this.cellPool.obtain();
        cell.index = index;
        this.cells[row * 32 + column % 32] = cell;
    }
}
