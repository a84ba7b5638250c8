/*
 * Holds one player's progress over 9 worlds of 11 rides each, plus counters, notices and settings.
 * load and save stream the fields in one fixed order, so a field added to or moved in one must
 * change in the other too, or stored data is misread. reset builds the new-game state.
 * openNextRide unlocks the next ride once the newest open one is selected, and totalScore and
 * rideStars derive figures from bestScores, flags and Tables.lengths. Per-ride bytes live in
 * flags, a flat array indexed world * 11 + ride.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData
{
    public int cursorRow;
    public int cursorCol;
    public int lastRow;
    public int lastCol;
    /**
     * Set true only by openNextRide when it opens a whole new world; save does not store it.
     */
    public boolean revealedNew;
    public boolean allRidesNoticeShown;
    public boolean started;
    public boolean[] worldOpen;
    public boolean[][] opened;
    public boolean[] achieved;
    /**
     * One byte per ride at world * 11 + ride; rideStars tests bits 1 and 2 and the statistics
     * screen tests bit 4.
     */
    public byte[] flags;
    public byte unlockedCoasters;
    private int ticks;
    public int elapsedMs;
    public int ridersLost;
    public int distance;
    public int turboCount;
    public int multiplierCount;
    public int magnetCount;
    public int lowGravityCount;
    public int safetyBarCount;
    public boolean allStarsNoticeShown;
    public boolean soundEnabled;
    public boolean hintsEnabled;
    public boolean challengeNoticeShown;
    public boolean multiplayerNoticeShown;
    public int[][] rideCounts;
    public boolean[][] marked;
    /**
     * reset and openNextRide keep this equal to the number of true cells in opened.
     */
    public int openRideCount;
    public boolean pendingSave;
    public boolean extrasUnlocked;
    /**
     * Eleven values in descending order, from 378000 down to 0.
     */
    public static final int[] SCORE_TABLE = {
            378000,
            343000,
            293000,
            260000,
            213000,
            164000,
            117000,
            77000,
            32000,
            10000,
            0
        };
    public int[][] bestScores;

    /**
     * Fresh arrays are allocated before reading, so a stream that ends early throws an IOException
     * and leaves the object partly filled.
     */
    public final void load(DataInputStream is)
    throws IOException
    {
        started= is.readBoolean();
        worldOpen= new boolean[9];
        opened= new boolean[9][11];
        rideCounts= new int[9][11];
        bestScores= new int[9][11];
        flags= new byte[99];
        marked= new boolean[9][11];
        // For each ride the stream holds a boolean, two ints, a byte and a boolean, in the same
        // order save writes them.
        for (int i= 0; i < 9; i++)
        {
            worldOpen[i]= is.readBoolean();
            for (int j= 0; j < 11; j++)
            {
                opened[i][j]= is.readBoolean();
                bestScores[i][j]= is.readInt();
                rideCounts[i][j]= is.readInt();
                flags[i * 11 + j]= is.readByte();
                marked[i][j]= is.readBoolean();
            }
        }

        openRideCount= is.readInt();
        achieved= new boolean[21];
        for (int i= 0; i < 21; i++)
        {
            achieved[i]= is.readBoolean();
        }

        ridersLost= is.readInt();
        distance= is.readInt();
        elapsedMs= is.readInt();
        cursorRow= is.readInt();
        cursorCol= is.readInt();
        lastRow= is.readInt();
        lastCol= is.readInt();
        unlockedCoasters= is.readByte();
        magnetCount= is.readInt();
        turboCount= is.readInt();
        multiplierCount= is.readInt();
        magnetCount= is.readInt();
        lowGravityCount= is.readInt();
        safetyBarCount= is.readInt();
        // ticks is private and reaches the stream only here and in save.
        ticks= is.readInt();
        soundEnabled= is.readBoolean();
        hintsEnabled= is.readBoolean();
        allRidesNoticeShown= is.readBoolean();
        allStarsNoticeShown= is.readBoolean();
        challengeNoticeShown= is.readBoolean();
        multiplayerNoticeShown= is.readBoolean();
    }

    /**
     * Returns the same stream so calls can be chained; it neither flushes nor closes it.
     */
    public final DataOutputStream save(DataOutputStream os)
    throws IOException
    {
        os.writeBoolean(started);
        for (int i= 0; i < 9; i++)
        {
            os.writeBoolean(worldOpen[i]);
            for (int j= 0; j < 11; j++)
            {
                os.writeBoolean(opened[i][j]);
                os.writeInt(bestScores[i][j]);
                os.writeInt(rideCounts[i][j]);
                os.writeByte(flags[i * 11 + j]);
                os.writeBoolean(marked[i][j]);
            }
        }

        os.writeInt(openRideCount);
        for (int i= 0; i < 21; i++)
        {
            os.writeBoolean(achieved[i]);
        }

        os.writeInt(ridersLost);
        os.writeInt(distance);
        os.writeInt(elapsedMs);
        os.writeInt(cursorRow);
        os.writeInt(cursorCol);
        os.writeInt(lastRow);
        os.writeInt(lastCol);
        os.writeByte(unlockedCoasters);
        os.writeInt(magnetCount);
        os.writeInt(turboCount);
        os.writeInt(multiplierCount);
        os.writeInt(magnetCount);
        os.writeInt(lowGravityCount);
        os.writeInt(safetyBarCount);
        os.writeInt(ticks);
        os.writeBoolean(soundEnabled);
        os.writeBoolean(hintsEnabled);
        os.writeBoolean(allRidesNoticeShown);
        os.writeBoolean(allStarsNoticeShown);
        os.writeBoolean(challengeNoticeShown);
        os.writeBoolean(multiplayerNoticeShown);
        return os;
    }

    /**
     * Arrays are allocated fresh, so references taken before the reset keep the old values.
     */
    public final void reset()
    {
        started= true;
        worldOpen= new boolean[9];
        opened= new boolean[9][11];
        bestScores= new int[9][11];
        rideCounts= new int[9][11];
        flags= new byte[99];
        marked= new boolean[9][11];
        for (int i= 0; i < 9; i++)
        {
            worldOpen[i]= false;
            for (int j= 0; j < 11; j++)
            {
                opened[i][j]= false;
                bestScores[i][j]= 0;
                rideCounts[i][j]= 0;
                flags[i * 11 + j]= 0;
                marked[i][j]= false;
            }
        }

        // Only the first ride of the first world starts open, which matches openRideCount 1 and a
        // cursor at (0, 0).
        worldOpen[0]= true;
        opened[0][0]= true;
        openRideCount= 1;
        achieved= new boolean[21];
        int i= 0;

        while (i < 21)
        {
            achieved[i]= false;
            i++;
        }

        ridersLost= 0;
        distance= 0;
        elapsedMs= 0;
        cursorRow= 0;
        cursorCol= 0;
        lastRow= 0;
        lastCol= 0;
        unlockedCoasters= 1;
        multiplierCount= 0;
        magnetCount= 0;
        turboCount= 0;
        lowGravityCount= 0;
        safetyBarCount= 0;
        ticks= 0;
        soundEnabled= true;
        hintsEnabled= true;
        allRidesNoticeShown= false;
        allStarsNoticeShown= false;
        challengeNoticeShown= false;
        multiplayerNoticeShown= false;
    }

    /**
     * Does nothing unless the cursor is on the last opened ride (lastRow, lastCol), so replaying
     * an older ride unlocks nothing.
     */
    public final void openNextRide()
    {
        revealedNew= false;
        if (cursorRow != lastRow || cursorCol != lastCol)
        {
            return;
        }

        // Opens the first closed ride in the cursor's world; with rides 0 to 3 open in world 2 it
        // opens ride 4 and moves both cursor and last position there.
        int col= 0;
        do
        {
            if (col >= 11)
            {
                break;
            }
            if (!opened[cursorRow][col])
            {
                opened[cursorRow][col]= true;
                lastCol= col;
                cursorCol= lastCol;
                openRideCount++;
                break;
            }

            col++;
        } while (true);

        revealedNew= false;
        // col reaches 11 only when every ride of that world is already open; the first closed
        // world then opens with its ride 0 and revealedNew is set. With all nine worlds open,
        // nothing changes.
        if (col == 11)
        {
            for (int row= 0; row < 9; row++)
            {
                if (!worldOpen[row])
                {
                    worldOpen[row]= true;
                    lastRow= row;
                    cursorRow= lastRow;
                    lastCol= 0;
                    cursorCol= lastCol;
                    opened[cursorRow][0]= true;
                    revealedNew= true;
                    openRideCount++;
                    break;
                }
            }
        }
    }

    public final int totalScore()
    {
        int sum= 0;

        int row;
        for (row= 0; row < 9; row++)
        {
            for (int col= 0; col < 11; col++)
            {
                sum+= bestScores[row][col];
            }
        }

        return sum;
    }

    public final int rideStars(int cell)
    {
        // For a cell below 99 this is plain cell / 11 and cell % 11; cell 25 gives world 2, ride
        // 3.
        int row= (cell / 11) % 9;
        int col= cell - row * 11;
        // Shift binds looser than multiply, so this is best * 80; the product stays in int range
        // only for best scores up to 26,843,545.
        int scaled= (bestScores[row][col] * 20 << 2);
        int divisor= Tables.lengths[cell] * 100;
        // Both divisions truncate: a best of 5000 with length 100 gives 400000 / 10000 = 40, then
        // 40 / 20 = 2.
        int result = (scaled / divisor) / 20;
        // One extra unit is added only when flag bits 1 and 2 are both set.
        if ((flags[cell] & 1) != 0 && (flags[cell] & 2) != 0)
        {
            result++;
        }

        return result;
    }
}
