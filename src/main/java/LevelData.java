/*
 * Loads a level resource of text rows, each with an integer type, and answers queries that filter
 * rows by type. loadLevel must succeed before the queries, which read the arrays it fills; clear
 * drops them. Type 0 means all rows, and type 16 is treated as 20.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class LevelData {

    private char[][] rows;
    private int[] types;
    private int matchCount = 0;
    private int rowCount = 0;

    public final boolean loadLevel(int level) {

        // Level 3 reads "/t/0-1-3.txt". A missing resource makes the read throw, which is reported
        // as false.
        DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/t/0-1-" + level + ".txt"));
        try {
            dataInputStream.available();
            readLevel(dataInputStream);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void clear() {
        rows = null;
        types = null;
        rowCount = 0;
    }

    public final char[][] getRowsOfType(int type) {
        if (type == 0) {
            return rows;
        }
        if (type == 16) {
            type = 20;
        }
        // The first pass counts matches and the second fills an array of exactly that size.
        matchCount = 0;
        for (int i = 0; i < rowCount; i++) {
            if (types[i] == type) {
                matchCount++;
            }
        }
        char[][] retVal = new char[matchCount][];
        int j = 0;
        for (int i = 0; i < rowCount; i++) {
            if (types[i] == type) {
                retVal[j] = rows[i];
                j++;
            }
        }
        return retVal;
    }

    /**
     * Returns the row index of the startIndex-th match, counting from 0. For types [5,20,5], a
     * query for type 5 with startIndex 1 gives 2. If there are too few matches, it returns
     * rowCount.
     */
    public final int findIndexOfType(int type, int startIndex) {
        if (type == 0) {
            return startIndex;
        }
        if (type == 16) {
            type = 20;
        }
        int j = 0;
        int i;
        for (i = 0; i < rowCount; i++) {
            if (types[i] == type) {
                if ((j++) == startIndex) {
                    return i;
                }
            }

        }

        return i;
    }

    /**
     * Layout: a byte, the row count, then for each row its UTF text, a byte and an int type.
     */
    private boolean readLevel(DataInputStream in) throws IOException {
        in.readByte();
        rowCount = in.readInt();
        types = new int[rowCount];
        rows = new char[rowCount][];
        for (int i = 0; i < rowCount; i++) {
            String s = in.readUTF();
            rows[i] = s.toCharArray();
            in.readByte();

            types[i] = in.readInt();
        }
        in.close();

        return true;
    }
}
