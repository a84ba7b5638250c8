import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData
{
    public int cursorRow;
    public int cursorCol;
    public int lastRow;
    public int lastCol;
    public boolean revealedNew;
    public boolean paused;
    public boolean started;
    public boolean[] rowFull;
    public boolean[][] opened;
    public boolean[] achieved;
    public byte[] flags;
    public byte difficulty;
    private int ticks;
    public int elapsedMs;
    public int flagCount;
    public int bestScore;
    public int totalGames;
    public int wins;
    public int losses;
    public int streak;
    public int maxStreak;
    public boolean vibrationEnabled;
    public boolean soundEnabled;
    public boolean hintsEnabled;
    public boolean tutorialDone;
    public boolean introSeen;
    public int[][] neighborCounts;
    public boolean[][] marked;
    public int turns;
    public boolean pendingSave;
    public boolean extrasUnlocked;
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
    public int[][] cellScores;

    public final void load(DataInputStream is)
    throws IOException
    {
        started= is.readBoolean();
        rowFull= new boolean[9];
        opened= new boolean[9][11];
        neighborCounts= new int[9][11];
        cellScores= new int[9][11];
        flags= new byte[99];
        marked= new boolean[9][11];
        for (int i= 0; i < 9; i++)
        {
            rowFull[i]= is.readBoolean();
            for (int j= 0; j < 11; j++)
            {
                opened[i][j]= is.readBoolean();
                cellScores[i][j]= is.readInt();
                neighborCounts[i][j]= is.readInt();
                flags[i * 11 + j]= is.readByte();
                marked[i][j]= is.readBoolean();
            }
        }

        turns= is.readInt();
        achieved= new boolean[21];
        for (int i= 0; i < 21; i++)
        {
            achieved[i]= is.readBoolean();
        }

        flagCount= is.readInt();
        bestScore= is.readInt();
        elapsedMs= is.readInt();
        cursorRow= is.readInt();
        cursorCol= is.readInt();
        lastRow= is.readInt();
        lastCol= is.readInt();
        difficulty= is.readByte();
        losses= is.readInt();
        totalGames= is.readInt();
        wins= is.readInt();
        losses= is.readInt();
        streak= is.readInt();
        maxStreak= is.readInt();
        ticks= is.readInt();
        soundEnabled= is.readBoolean();
        hintsEnabled= is.readBoolean();
        paused= is.readBoolean();
        vibrationEnabled= is.readBoolean();
        tutorialDone= is.readBoolean();
        introSeen= is.readBoolean();
    }

    public final DataOutputStream save(DataOutputStream os)
    throws IOException
    {
        os.writeBoolean(started);
        for (int i= 0; i < 9; i++)
        {
            os.writeBoolean(rowFull[i]);
            for (int j= 0; j < 11; j++)
            {
                os.writeBoolean(opened[i][j]);
                os.writeInt(cellScores[i][j]);
                os.writeInt(neighborCounts[i][j]);
                os.writeByte(flags[i * 11 + j]);
                os.writeBoolean(marked[i][j]);
            }
        }

        os.writeInt(turns);
        for (int i= 0; i < 21; i++)
        {
            os.writeBoolean(achieved[i]);
        }

        os.writeInt(flagCount);
        os.writeInt(bestScore);
        os.writeInt(elapsedMs);
        os.writeInt(cursorRow);
        os.writeInt(cursorCol);
        os.writeInt(lastRow);
        os.writeInt(lastCol);
        os.writeByte(difficulty);
        os.writeInt(losses);
        os.writeInt(totalGames);
        os.writeInt(wins);
        os.writeInt(losses);
        os.writeInt(streak);
        os.writeInt(maxStreak);
        os.writeInt(ticks);
        os.writeBoolean(soundEnabled);
        os.writeBoolean(hintsEnabled);
        os.writeBoolean(paused);
        os.writeBoolean(vibrationEnabled);
        os.writeBoolean(tutorialDone);
        os.writeBoolean(introSeen);
        return os;
    }

    public final void reset()
    {
        started= true;
        rowFull= new boolean[9];
        opened= new boolean[9][11];
        cellScores= new int[9][11];
        neighborCounts= new int[9][11];
        flags= new byte[99];
        marked= new boolean[9][11];
        for (int i= 0; i < 9; i++)
        {
            rowFull[i]= false;
            for (int j= 0; j < 11; j++)
            {
                opened[i][j]= false;
                cellScores[i][j]= 0;
                neighborCounts[i][j]= 0;
                flags[i * 11 + j]= 0;
                marked[i][j]= false;
            }
        }

        rowFull[0]= true;
        opened[0][0]= true;
        turns= 1;
        achieved= new boolean[21];
        int i= 0;

        while (i < 21)
        {
            achieved[i]= false;
            i++;
        }

        flagCount= 0;
        bestScore= 0;
        elapsedMs= 0;
        cursorRow= 0;
        cursorCol= 0;
        lastRow= 0;
        lastCol= 0;
        difficulty= 1;
        wins= 0;
        losses= 0;
        totalGames= 0;
        streak= 0;
        maxStreak= 0;
        ticks= 0;
        soundEnabled= true;
        hintsEnabled= true;
        paused= false;
        vibrationEnabled= false;
        tutorialDone= false;
        introSeen= false;
    }

    public final void revealCell()
    {
        revealedNew= false;
        if (cursorRow != lastRow || cursorCol != lastCol)
        {
            return;
        }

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
                turns++;
                break;
            }

            col++;
        } while (true);

        revealedNew= false;
        if (col == 11)
        {
            for (int row= 0; row < 9; row++)
            {
                if (!rowFull[row])
                {
                    rowFull[row]= true;
                    lastRow= row;
                    cursorRow= lastRow;
                    lastCol= 0;
                    cursorCol= lastCol;
                    opened[cursorRow][0]= true;
                    revealedNew= true;
                    turns++;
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
                sum+= cellScores[row][col];
            }
        }

        return sum;
    }

    public final int cellScore(int cell)
    {
        int row= (cell / 11) % 9;
        int col= cell - row * 11;
        int scaled= (cellScores[row][col] * 20 << 2);
        int divisor= Tables.lengths[cell] * 100;
        int result = (scaled / divisor) / 20;
        if ((flags[cell] & 1) != 0 && (flags[cell] & 2) != 0)
        {
            result++;
        }

        return result;
    }
}
