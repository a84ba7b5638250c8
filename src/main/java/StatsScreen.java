/*
 * Builds a statistics page from a SaveData: nine text rows, each a localized template whose
 * placeholders are filled with totals over all 9 worlds and 11 rides, then shown as a MenuScreen
 * list over a gradient. initStep must run steps 0, 1 and 2 in that order, because buildMenu reads
 * titleId from step 0 and the texts from step 1. Keys and pointer input go to the list, and update
 * returns 49 once pendingKey is 5, otherwise 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatsScreen extends BaseScreen
{
    private BitmapFont headerFont;
    private BitmapFont listFont;
    private BitmapFont footerFont;
    private SaveData stats;
    /**
     * Index of the favourite-ride row, which buildRows fills after rows 0 to 3.
     */
    private static final int ROW_BEST= 8;
    private static final int ROW_COUNT= 9;

    /**
     * Row templates by row index; entry 8 belongs to ROW_BEST.
     */
    private static final int[] LABEL_IDS = new int[] {
        262203,
        262204,
        262205,
        262206,
        262208,
        262209,
        262210,
        262211,
        262207
    };

    /**
     * World names indexed by world number 0 to 8.
     */
    private static final int[] BEST_LABEL_IDS = new int[] {
        262174,
        262175,
        262176,
        262177,
        262178,
        262179,
        262180,
        262181,
        262182
    };

    public StatsScreen(BitmapFont headerFont, BitmapFont listFont,
                       BitmapFont footerFont, SaveData stats)
    {
        this.headerFont= headerFont;
        this.listFont= listFont;
        this.footerFont= footerFont;
        this.headerFont.getHeight();
        this.listFont.getHeight();
        this.footerFont.getHeight();
        this.stats= stats;
    }

    public final void initStep(int step)
    {
        if (step==0)
        {
            titleId= 77;
        }
        else if (step==1)
        {
            buildRows();
        }
        else if (step==2)
        {
            buildMenu();
            repaint= true;
        }
    }
    public final void buildRows()
    {
        // Every row first gets its raw template, and each is later replaced by a filled-in copy.
        texts= new String[ROW_COUNT][1];

        for (int i= 0; i < ROW_COUNT; i++)
            texts[i][0]= GameScreen2.readString(LABEL_IDS[i]);

        int totalScore= 0;
        int favouriteCount= 0;
        int favouriteRide= 0;
        int favouriteWorld= 0;
        int perfectCount= 0;
        int totalStars=0;

        for (int world= 0; world < 9; world++)
        {
            for (int ride= 0; ride < 11; ride++)
            {
                totalStars+= stats.rideStars(world * 11 + ride);
                totalScore+= stats.bestScores[world][ride];

                // Because of <=, ties go to the ride scanned last, world by world: with 5 plays
                // each on world 0 ride 2 and world 3 ride 1, world 3 ride 1 wins. Rides never
                // played are skipped.
                if (favouriteCount <= stats.rideCounts[world][ride]
                    && stats.rideCounts[world][ride] > 0)
                {
                    favouriteRide= ride;
                    favouriteWorld= world;
                    favouriteCount= stats.rideCounts[world][ride];
                }
            }
        }

        // Counts rides whose flag byte has bit 4 set.
        for (int i= 0; i < 99; i++)
        {
            if ((stats.flags[i] & 4) != 0)
            {
                perfectCount++;
            }
        }

        texts[0][0]= GameScreen2.replaceArgs(GameScreen2.readString(
                                        LABEL_IDS[0]),
                                    new String[] {
                                        "" + MathUtil.formatInt(totalScore)
                                    }
                                );

        // Whole seconds are split into hours, minutes and seconds: elapsedMs 3,725,000 gives 3725
        // s, so 1, 2 and 5.
        int totalSeconds= stats.elapsedMs / 1000;
        int hours= totalSeconds / 3600;
        int minutes= (totalSeconds - hours * 3600) / 60;
        int seconds= (totalSeconds - hours * 3600) - minutes * 60;

        texts[1][0]= GameScreen2.replaceArgs(GameScreen2.readString(
                                        LABEL_IDS[1]),
                                    new String[] {
                                        "" + hours, "" + minutes, "" + seconds
                                    }
                                );

        texts[2][0]= GameScreen2.replaceArgs(GameScreen2.readString(
                                        LABEL_IDS[2]),
                                    new String[] {
                                        "" + totalStars
                                    }
                                );
                                
        // Mean of two truncated percentages, stars out of 495 and bit-4 rides out of 99; 99 stars
        // and 33 such rides give (20 + 33) / 2 = 26.
        int percentTotal=((totalStars * 100) /495 +(perfectCount * 100) / 99) / 2;
                                
        texts[3][0]= GameScreen2.replaceArgs(GameScreen2.readString(
                                        LABEL_IDS[3]),
                                    new String[] {
                                        "" + percentTotal
                                    }
                                );

        String worldName= GameScreen2.readString(BEST_LABEL_IDS[favouriteWorld]);
        String rideName= GameScreen2.readString(262183) + " " + (favouriteRide + 1);

        // With no ride played the favourite stays world 0 ride 0, so both names are blanked to a
        // single space instead.
        if (favouriteCount == 0)
        {
            worldName= " ";
            rideName= " ";
        }

        texts[ROW_BEST][0]= GameScreen2.replaceArgs(GameScreen2.readString(
                                        LABEL_IDS[ROW_BEST]
                                    ),
                                    new String[] {
                                        worldName, rideName
                                    }
                                );

        texts[4][0]= GameScreen2.replaceArgs(GameScreen2.readString(LABEL_IDS[4]),
                                    new String[] {
                                        "" + stats.ridersLost
                                    }
                                );

        texts[5][0]= GameScreen2.replaceArgs(GameScreen2.readString(LABEL_IDS[5]),
                                    new String[] {
                                        "" + perfectCount
                                    }
                                );

        texts[6][0]= GameScreen2.replaceArgs(GameScreen2.readString(LABEL_IDS[6]),
                                    new String[] {
                                        "" + MathUtil.formatInt(stats.distance)
                                    }
                                );

        // Counts the set entries among achieved's 21 flags.
        int achievedCount= 0;
        for (int i= 0; i < 21; i++)
        {
            achievedCount+= stats.achieved[i] ? 1 : 0;
        }

        texts[7][0]= GameScreen2.replaceArgs(GameScreen2.readString(LABEL_IDS[7]),
                                    new String[] {
                                        "" + achievedCount
                                    }
                                );
    }

    public final void buildMenu()
    {
        form= new MenuScreen();
        // One column with ROW_COUNT rows; each row then gets its text and no images.
        form.init(1, ROW_COUNT, 0);
        form.setTitle(GameScreen2.readString(titleId).toUpperCase(), (Image)null, 3);

        for (int p= 0; p < ROW_COUNT; p++)
            form.setItem(p, 1, texts[p][0], (Image[])null, 0);

        form.setSize(width, height);
        form.setStyle(3);
    }

    protected final void onRefresh()
    {
        GameScreen2.showItem(5, 0);
    }

    public final int update(int keyCode)
    {
        super.update(keyCode);
        // Every key also goes to the list, so it can move its selection before the exit check.
        form.select(keyCode);

        if (pendingKey==5)
            return 49;

        return 0;
    }

    public final void paint(Graphics g)
    {
        // The gradient is drawn first so the list paints over it.
        MenuScreen.fillBlendGradient(g, 0, 0, width, height, 1141255, 6988587, 3);
        form.paint(g);
    }

    /**
     * The base class and the list both receive the same coordinates.
     */
    public final void onKey(int x, int y)
    {
        super.onKey(x, y);
        form.onKey(x, y);
    }
}
