import java.io.DataInputStream;

/**
 * Positions read from a bundled resource. Each entry holds a label, x, y and the item's path.
 */
public final class MapPositions {

    public int count;
    public int[] xs;
    public int[] ys;
    public String[] paths;
    public char[][] labels;

    public MapPositions() {
        try {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/t/PositionsInMap.txt"));
            loadPositions(dataInputStream);
        } catch (Exception ex) {
        }
    }

    private void loadPositions(DataInputStream in) {
        try {
            // An empty stream leaves count at 0 and the arrays null.
            if (in.available() <= 0) {
                return;
            }
            // Layout: a byte, the entry count, then per entry a UTF label, a byte, two ints and a
            // UTF path.
            in.readByte();
            count = in.readInt();
            xs = new int[count];
            ys = new int[count];
            paths = new String[count];
            labels = new char[count][];

            for (int i = 0; i < count; i++) {
                String s = in.readUTF();
                labels[i] = s.toCharArray();
                in.readByte();
                xs[i] = in.readInt();
                ys[i] = in.readInt();
                paths[i] = in.readUTF();

            }

            in.close();
        } catch (Exception ex) {
        }
    }
}
