/*
 * Shows a ranking of the players' results, using the shared static arrays scores and times. These
 * arrays must be filled, and loadedCount raised to their length, before initStep does anything.
 * Step 1 rounds and sorts the arrays in place alongside a parallel order array, counts the entries
 * tied for first, and works out every layout coordinate into bounds; paint only reads those
 * values. Variant 0 ranks by ascending time and any other variant by descending score. update
 * clears loadedCount when leaving, so the next visit waits for fresh data again.
 */
import javax.microedition.lcdui.Graphics;

public final class RankingScreen extends BaseScreen
{
    private BitmapFont headerFont;
    private BitmapFont listFont;
    private BitmapFont footerFont;

    private int headerLineHeight;
    private int itemHeight;
    /**
     * Filled outside this class and sorted in place by initStep, so after step 1 index k holds the
     * k-th ranked value, not the value of player k.
     */
    public static int[] scores;
    public static int[] times;
    public static int loadedCount;
    public static int resultCount;
    private int scoreCount;
    private String[] itemTexts;
    private int[] order;
    private int tieCount;

    public RankingScreen(BitmapFont headerFont, BitmapFont listFont,
                         BitmapFont footerFont)
    {
        this.headerFont= headerFont;
        this.listFont= listFont;
        this.footerFont= footerFont;
        headerLineHeight= this.headerFont.getHeight();
        itemHeight= this.listFont.getHeight();
        this.footerFont.getHeight();
        // scores must already be allocated when the screen is built; its length fixes how many
        // rows are ranked.
        scoreCount= scores.length;
        titleId= 327733;
	
    }

	public final void initStep(int step)
    {

	        // Each step does nothing until all results are in; the caller has to repeat the step
	        // once loadedCount catches up.
	        if (loadedCount < scoreCount)
        {
            return;
        }
        if (step == 0)
        {
            buildForm();
            return;
        }

		if (step ==1 )
        {

            order= new int[scoreCount];
            for (int i= 0; i < scoreCount; i++)
            {
                // Integer division drops the last digit, so 12347 becomes 12340, and times less
                // than ten units apart can tie.
                times[i]= (times[i] / 10) * 10; //round
                // order starts as the identity and is swapped together with the sorted values, so
                // order[k] ends as the original index of the k-th ranked entry.
                order[i]= i;
            }
			
            if (ScreenController.variant == 0)
            {
                // Bubble sort, ascending by time: times {300, 250, 250} become {250, 250, 300}
                // with order {1, 2, 0}.
                for (int i= 0; i < scoreCount; i++)
                {
                    for (int j= 0; j < scoreCount - 1; j++)
                    {
                        if (times[j] > times[j + 1])
                        {
                            int tmp= times[j];
                            times[j]= times[j + 1];
                            times[j + 1]= tmp;
                            tmp= order[j];
                            order[j]= order[j + 1];
                            order[j + 1]= tmp;
                        }
                    }
                }

                // Counts the entries equal to the best one, which gives tieCount 2 in the example
                // above; the result is at least 1 because entry 0 counts itself.
                tieCount= 1;
                for (int i= 1; i < scoreCount; i++)
                {
                    if (times[0] == times[i])
                    {
                        tieCount++;
                    }
                }
            }
            else
            {
                // Same sort but descending, so the highest score comes first.
                for (int i= 0; i < scoreCount; i++)
                {
                    for (int j= 0; j < scoreCount - 1; j++)
                    {
                        if (scores[j] < scores[j + 1])
                        {
                            int tmp= scores[j];
                            scores[j]= scores[j + 1];
                            scores[j + 1]= tmp;
                            tmp= order[j];
                            order[j]= order[j + 1];
                            order[j + 1]= tmp;
                        }
                    }
                }

                tieCount= 1;
                for (int i= 1; i < scoreCount; i++)
                {
                    if (scores[0] == scores[i])
                    {
                        tieCount++;
                    }
                }
            }

            texts= new String[2][1];
            // The header string depends on whether one entry or several share first place.
            texts[0][0]= GameScreen2.readString((tieCount == 1 ? 262152 : 262153));
            texts[1][0]= GameScreen2.readString(262154);
            bounds= new int[12];
            bounds[2]= width - 20;
            bounds[0]= 10;
            // The frame holds the header plus one line per tied entry, with vGap above and below;
            // headerLineHeight 16, vGap 4 and tieCount 1 give 40.
            bounds[3]= (headerLineHeight * (tieCount + 1)) + (vGap << 1);
            bounds[4]= scoreCount - 1;
            // Block height is the frame, one vGap and scoreCount - 1 item rows; it is used only to
            // centre the block in the space above the soft keys.
            bounds[5]= bounds[3] + vGap + bounds[4] * itemHeight;
            bounds[1]= ((height - softkeyHeight) - bounds[5]) / 2;
            bounds[6]= (width - headerFont.stringWidth(texts[0][0])) / 2;
            bounds[7]= bounds[1] + (vGap / 2);
            // 10 / 5 is evaluated first, so the list text starts 2 pixels inside the frame, at x
            // 12.
            bounds[8]= bounds[0] + 10 / 5;
            bounds[9]= bounds[7] + headerLineHeight;

            if (ScreenController.variant == 0)
            {
                // Places the value column so that a time as wide as "0:00:00 " ends 5 pixels
                // inside the frame's right edge.
                bounds[10]= (bounds[0] + bounds[2]) - listFont.stringWidth("0:00:00 ") - 5;
            }
            else
            {
                // Leaves room for five digit widths plus hGap, matching the five digits that paint
                // passes to drawNumber.
                bounds[10]= ((bounds[0] + bounds[2]) - listFont.stringWidth("0") * 5) - hGap;
            }

            // Rows after the tied ones start one vGap below the frame.
            bounds[11]= bounds[1] + bounds[3] + vGap;
            itemTexts= new String[scoreCount];

            for (int i= 0; i < scoreCount; i++)
            {
                // Each label is the rank, the shared prefix text and the 1-based original index;
                // for example "2. " + prefix + " 3" when order[1] is 2.
                itemTexts[i]= (i + 1) + ". " + texts[1][0] + " " + (order[i] + 1);
            }

            repaint= true;
        }
    }

    protected final void onRefresh()
    {
        GameScreen2.clearSoftKeys();
        GameScreen2.showItem(1, 0);
        GameScreen2.showItem(13, 0);
    }

    public final int update(int keyCode)
    {
        super.update(keyCode);

        if (pendingKey == 13)
        {
            return 28;
        }
        else if ((pendingKey == 1) || (keys & 16) != 0)
        {
            // Cleared so that the next entry into this screen waits in initStep until new results
            // are loaded.
            loadedCount= 0;
            if (ScreenController.variant == 0)
            {
                return 47;
            }
            else
            {
                return 48;
            }
        }
        else
        {
            // Any other input is dropped and 0 returned, which keeps the screen open.
            resetKeys();
            return 0;
        }
    }

    public final void paint(Graphics g)
    {
        form.paint(g);
        // The frame is drawn first so the header and tied rows drawn next sit on top of it.
        MenuScreen.drawFrame(g, bounds[0], bounds[1], bounds[2], bounds[3], true);
        // 20 equals Graphics.TOP | Graphics.LEFT, so each y given here is the top of the text.
        headerFont.drawString(g, texts[0][0], bounds[6], bounds[7], 20);

        // Tied leaders are drawn inside the frame, directly under the header.
        for (int p= 0; p < tieCount; p++)
        {
            listFont.drawString(g, itemTexts[p],
                                bounds[8],
                                bounds[9] + itemHeight * p,
                                20
                            );

            if (ScreenController.variant == 0)
            {
                BaseScreen.drawTime(g, listFont, times[p],
                                    bounds[10],
                                    bounds[9] + itemHeight * p
                                );
            }
            else
            {
                BaseScreen.drawNumber(g, listFont, scores[p],
                						5,
                						bounds[10],
                                        bounds[9] + itemHeight * p,
                                        false
                                    );
            }
        }

        // The remaining entries start at bounds[11] and are counted from 0 here, so the first
        // untied row sits right below the frame.
        for (int i= tieCount; i < scoreCount; i++)
        {
            listFont.drawString(g, itemTexts[i],
                                bounds[8],
                                bounds[11] + itemHeight * (i - tieCount),
                                20
                            );

            if (ScreenController.variant == 0)
            {
                BaseScreen.drawTime(g, listFont, times[i],
                                    bounds[10],
                                    bounds[11] + itemHeight * (i - tieCount)
                                );
            }
            else
            {
                BaseScreen.drawNumber(g, listFont, scores[i],
                						5,
                                        bounds[10],
                                        bounds[11] + itemHeight * (i - tieCount),
                                        false
                                    );
            }
        }
  	
    }

}
