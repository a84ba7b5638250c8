import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
extends Menu {
    private static Animation borderTile;
    public static Animation[] arrowTiles;
    static Animation barTile;
    private static Animation frameTile;
    private static Animation frameTileAlt;
    public Image banner;

    public static void loadTiles() {
        if (borderTile == null) {
            borderTile = new Animation(ImageCache.loadSprites(new int[]{1310776, 1310755, 1310764}, true), false);
        }
        if (barTile == null) {
            barTile = new Animation(ImageCache.loadSprites(new int[]{1310753, 1310780}, true), false);
        }
        if (frameTile == null) {
            MenuScreen.frameTile = new Animation(ImageCache.loadSprites(new int[]{1376257, 1376259, 1310782, 1310783, 1376258, 1310784, 1376256, 1310781}, true), false);
            MenuScreen.frameTileAlt = new Animation(ImageCache.loadSprites(new int[]{1376268, 1376271, 1376270, 1376263, 1376274, 1376272, 1376264, 1376273}, true), false);
        }
        if (arrowTiles == null) {
            MenuScreen.arrowTiles = new Animation[1];
            MenuScreen.arrowTiles[0] = new Animation(ImageCache.loadSprite(1310777, false), true);
        }
    }

    public static void clearCache() {
        if (borderTile != null) {
            borderTile.release();
            borderTile = null;
        }
        if (barTile != null) {
            barTile.release();
            barTile = null;
        }
        if (frameTile != null) {
            frameTile.release();
            frameTile = null;
        }
        if (frameTileAlt != null) {
            frameTileAlt.release();
            frameTileAlt = null;
        }
        if (arrowTiles != null) {
            for (int i = 0; i < arrowTiles.length; i++) {
                if (arrowTiles[i] != null) {
                    arrowTiles[i].release();
                }
            }
            arrowTiles = null;
        }
    }

    protected final void paintTop(Graphics graphics, int n, int n2, int n3, int n4) {
        if (this.mode == 5) {
            return;
        }
        if (this.banner != null && RankingScreen2.score == 0) {
            graphics.drawImage(this.banner, (n3 - this.banner.getWidth()) / 2, -15, 20);
        } else if (borderTile != null) {
            graphics.setClip(n, n2, n3, n4);
            borderTile.setFrame(0, 0, true);
            borderTile.paint(graphics, n, n2);
            n3 -= borderTile.getWidth();
            n += borderTile.getWidth();
            borderTile.setFrame(2, 0, true);
            borderTile.paint(graphics, n + n3, n2);
            n3 -= borderTile.getWidth();
            borderTile.setFrame(1, 0, true);
            int n6 = 0;
            int n7 = borderTile.getWidth();
            while (n6 < n3 + n7) {
                borderTile.paint(graphics, n + n6, n2);
                n6 += n7;
            }
        }
        graphics.setClip(0, 0, this.width, this.height);
    }

    protected final void paintBottom(Graphics graphics, int n, int n2, int n3, int n4) {
        if (this.mode == 4 || this.mode == 5) {
            MenuScreen.drawFrame(graphics, n, n2, n3, n4, true);
            return;
        }
        if (this.mode == 1) {
            return;
        }
        graphics.setColor(891101);
        graphics.fillRect(n, n2, n3, n4);
        if (MenuScreen.arrowTiles != null) {
            MenuScreen.arrowTiles[0].paint(graphics, GameScreen2.getScreenWidth() / 2, GameScreen2.getScreenHeight());
            int n5 = GameScreen2.getScreenWidth() / 2 - MenuScreen.arrowTiles[0].getOffsetX();
            int n6 = MenuScreen.arrowTiles[0].getOffsetX();
            int n7 = MenuScreen.arrowTiles[0].getWidth() - n6;
            MenuScreen.barTile.setFrame(0, 0, true);
            int n8 = n5 - MenuScreen.barTile.getWidth();
            for (int i = 0; i < n5; i += MenuScreen.barTile.getWidth()) {
                MenuScreen.barTile.paint(graphics, n8, GameScreen2.getScreenHeight());
                n8 -= MenuScreen.barTile.getWidth();
            }
            MenuScreen.barTile.setFrame(1, 0, true);
            n8 = GameScreen2.getScreenWidth() / 2 + n7 - 1;
            for (int i = 0; i < n5; i += MenuScreen.barTile.getWidth()) {
                MenuScreen.barTile.paint(graphics, n8, GameScreen2.getScreenHeight());
                n8 += MenuScreen.barTile.getWidth();
            }
        } else {
            fillBlendGradient(graphics, n, n2, n3, n4, 1141255, 6988587, 3);
        }
        if (ScreenController.dirty) {
            GameController.stage.paint(graphics);
        }
        if (this.layoutMode == 1) {
            MenuScreen.drawFrame(graphics, -10, this.contentY, n3 + 20, this.viewHeight, true);
        }
    }

    protected final void paintItems(Graphics graphics, int n, int n2, int n3, int n4) {
        int[] nArray = this.cellWidths[n];
        int[] nArray3 = this.cellHeights[n];
        int[] nArray4 = this.cellFlags[n];
        int n5 = nArray.length;
        int n6 = nArray3.length;
        graphics.setColor(16777215);
        int n7 = n3;
        int n8 = 0;
        for (int i = 0; i < n6; ++i) {
            int n15 = nArray3[i];
            int n9 = n2 + 5;
            if (n == this.focusIndex && i == 0) {
                graphics.setClip(0, this.contentY, this.width, this.viewHeight);
                MenuScreen.fillGradient(graphics, 0, n3, this.width, n4, 16711935, 3);
                graphics.setColor(15007640);
                graphics.fillRect(0, n3, this.width, 3);
                graphics.fillRect(0, n3 + n4 - 4, this.width, 4);
                graphics.setColor(16777215);
                graphics.fillRect(0, n3, this.width, 2);
                graphics.fillRect(0, n3 + n4 - 3, this.width, 3);
                graphics.setColor(4860160);
                graphics.fillRect(0, n3, this.width, 1);
                graphics.fillRect(0, n3 + n4 - 2, this.width, 2);
            }
            for (int j = 0; j < n5; ++j) {
                int n10 = nArray[j] - 6;
                int n11 = nArray4[j];
                int n12 = n9 + 3;
                int n13 = n7;
                if (this.anims[n] != null && this.anims[n][n8] != null) {
                    Animation animation = this.anims[n][n8];
                    if ((n11 & 1) != 0) {
                        n12 += n10 - animation.getWidth() >> 1;
                    } else if ((n11 & 4) != 0) {
                        n12 += n10 - animation.getWidth();
                    }
                    if ((n11 & 2) != 0) {
                        n13 += n15 - animation.getHeight() >> 1;
                    } else if ((n11 & 8) != 0) {
                        n13 += n15 - animation.getHeight();
                    }
                    animation.paint(graphics, n12 + animation.getOffsetX(), n13 + animation.getOffsetY());
                } else if (this.images[n] != null && this.images[n][n8] != null) {
                    Image image = this.images[n][n8];
                    if ((n11 & 1) != 0) {
                        n12 += n10 - image.getWidth() >> 1;
                    } else if ((n11 & 4) != 0) {
                        n12 += n10 - image.getWidth();
                    }
                    if ((n11 & 2) != 0) {
                        n13 += n15 - image.getHeight() >> 1;
                    } else if ((n11 & 8) != 0) {
                        n13 += n15 - image.getHeight();
                    }
                    graphics.drawImage(image, n12, n13, 20);
                } else if (this.textLines[n] != null && this.textLines[n][n8] != null) {
                    String[] lines = this.textLines[n][n8];
                    int n14 = lines.length * this.textHeight;
                    if ((n11 & 2) != 0) {
                        n13 += n15 - n14 >> 1;
                    } else if ((n11 & 8) != 0) {
                        n13 += n15 - n14;
                    }
                    for (String string : lines) {
                        int n18 = n12;
                        if ((n11 & 5) != 0) {
                            int n19 = this.font.stringWidth(string);
                            if ((n11 & 1) != 0) {
                                n18 += n10 - n19 >> 1;
                            } else if ((n11 & 4) != 0) {
                                n18 += n10 - n19;
                            }
                        }
                        this.font.drawString(graphics, string, n18, n13, 20);
                        n13 += this.lineHeight;
                    }
                }
                n9 += nArray[j];
                ++n8;
            }
            n7 += nArray3[i];
        }
    }

    private static void fillGradient(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6) {
        for (int i = 0; i < n3; i += n6) {
            if (i + n6 > n3) {
                n6 = n3 - i;
            }
            graphics.setColor(255 + i * -115 / (n3 - 1), 0 + i * 218 / (n3 - 1), 255 + i * -243 / (n3 - 1));
            graphics.fillRect(n + i, n2, n6, n4);
        }
    }

    protected final void paintRow(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6) {
        int n7 = this.itemHeights[n];
        int n8 = this.itemOffsets[n];
        if (this.layoutMode == 1 && n7 > 0) {
            n8 = 0;
        }
        if (n == this.focusIndex && this.layoutMode == 0) {
            graphics.setClip(0, 0, GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());
            if (RankingScreen2.score == 8) {
                graphics.setColor(9486550);
                graphics.fillRect(n6, n3, this.width, n5);
            } else {
                MenuScreen.fillGradient(graphics, n6, n3, this.width, n5, 16711935, 3);
                graphics.setColor(15007640);
                graphics.fillRect(n6, n3, this.width, 3);
                graphics.fillRect(n6, n3 + n5 - 4, this.width, 4);
                graphics.setColor(16777215);
                graphics.fillRect(n6, n3, this.width, 2);
                graphics.fillRect(n6, n3 + n5 - 3, this.width, 3);
                graphics.setColor(4860160);
                graphics.fillRect(n6, n3, this.width, 1);
                graphics.fillRect(n6, n3 + n5 - 2, this.width, 2);
            }
        }
        // Blink pattern: alternating durations, rows are hidden during the odd segments.
        boolean bl = false;
        int[] nArray;
        if (this.blinkPatterns != null && (nArray = this.blinkPatterns[n]) != null) {
            int n10 = 0;
            for (int n11 = 0; n11 < nArray.length; ++n11) {
                n10 += nArray[n11];
            }
            int n9 = this.blinkTick % n10;
            int n13 = 0;
            for (int n14 = 0; n14 < nArray.length; ++n14) {
                n13 += nArray[n14];
                if (n9 < n13) {
                    bl = (n14 & 1) == 1;
                    break;
                }
            }
        }
        if (bl) {
            return;
        }
        if (this.itemKinds[n] == 3) {
            n5 -= this.iconIndent;
        }
        if (this.itemKinds[n] == 6) {
            this.paintItems(graphics, n, n2, n3, n5);
            return;
        }
        this.paintItemIcon(graphics, n, n2, n3, this.itemOffsets[n], n5);
        this.paintItemText(graphics, n, n2 + n8, n3, n7, n5);
        if (this.itemKinds[n] == 5) {
            this.paintLabels(graphics, n, n2, n3, n4, n5);
        }
        if (this.itemKinds[n] == 4) {
            this.paintOptions(graphics, n, n2, n3, n4, n5);
        }
        if (this.itemKinds[n] == 3) {
            this.paintFooter(graphics, n, n6 + this.contentX, n3 + n5, this.contentWidth - 10, this.iconIndent - 5);
        }
    }

    public static void drawFrame(Graphics graphics, int n, int n2, int n3, int n4, boolean bl) {
        graphics.setClip(0, 0, GameScreen2.getScreenWidth(), GameScreen2.getScreenHeight());
        if (bl) {
            fillBlendGradient(graphics, n, n2, n3, n4, 1141255, 6988587, 3);
            MenuScreen.frameTile.setFrame(0, 0, true);
            MenuScreen.frameTile.paint(graphics, n, n2);
            for (int i = 0; i < n3 - MenuScreen.frameTile.getWidth(); i += MenuScreen.frameTile.getWidth()) {
                MenuScreen.frameTile.setFrame(1, 0, true);
                MenuScreen.frameTile.paint(graphics, i + n, n2);
                MenuScreen.frameTile.setFrame(5, 0, true);
                MenuScreen.frameTile.paint(graphics, i + n, n2 + n4);
            }
            MenuScreen.frameTile.setFrame(1, 0, true);
            MenuScreen.frameTile.paint(graphics, n3 + n - MenuScreen.frameTile.getWidth(), n2);
            MenuScreen.frameTile.setFrame(5, 0, true);
            MenuScreen.frameTile.paint(graphics, n3 + n - MenuScreen.frameTile.getWidth(), n2 + n4);
            MenuScreen.frameTile.setFrame(7, 0, true);
            int n5 = 0;
            while (n5 < n4 - MenuScreen.frameTile.getHeight()) {
                MenuScreen.frameTile.setFrame(7, 0, true);
                MenuScreen.frameTile.paint(graphics, n, n5 + n2);
                MenuScreen.frameTile.setFrame(3, 0, true);
                MenuScreen.frameTile.paint(graphics, n + n3, n5 + n2);
                n5 += MenuScreen.frameTile.getHeight();
            }
            MenuScreen.frameTile.setFrame(7, 0, true);
            MenuScreen.frameTile.paint(graphics, n, n2 + n4 - MenuScreen.frameTile.getHeight());
            MenuScreen.frameTile.setFrame(3, 0, true);
            MenuScreen.frameTile.paint(graphics, n + n3, n2 + n4 - MenuScreen.frameTile.getHeight());
            MenuScreen.frameTile.setFrame(2, 0, true);
            MenuScreen.frameTile.paint(graphics, n + n3, n2);
            MenuScreen.frameTile.setFrame(4, 0, true);
            MenuScreen.frameTile.paint(graphics, n + n3, n2 + n4);
            MenuScreen.frameTile.setFrame(6, 0, true);
            MenuScreen.frameTile.paint(graphics, n, n2 + n4);
        } else {
            fillBlendGradient(graphics, n, n2, n3, n4, 1141255, 6988587, 3);
            MenuScreen.frameTileAlt.setFrame(0, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, n, n2);
            for (int i = 0; i < n3 - MenuScreen.frameTileAlt.getWidth(); i += MenuScreen.frameTileAlt.getWidth()) {
                MenuScreen.frameTileAlt.setFrame(1, 0, true);
                MenuScreen.frameTileAlt.paint(graphics, i + n, n2);
                MenuScreen.frameTileAlt.setFrame(5, 0, true);
                MenuScreen.frameTileAlt.paint(graphics, i + n, n2 + n4);
            }
            MenuScreen.frameTileAlt.setFrame(1, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, n3 + n - MenuScreen.frameTileAlt.getWidth(), n2);
            MenuScreen.frameTileAlt.setFrame(5, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, n3 + n - MenuScreen.frameTileAlt.getWidth(), n2 + n4);
            MenuScreen.frameTileAlt.setFrame(7, 0, true);
            int n5 = 0;
            while (n5 < n4 - MenuScreen.frameTileAlt.getHeight()) {
                MenuScreen.frameTileAlt.setFrame(7, 0, true);
                MenuScreen.frameTileAlt.paint(graphics, n, n5 + n2);
                MenuScreen.frameTileAlt.setFrame(3, 0, true);
                MenuScreen.frameTileAlt.paint(graphics, n + n3, n5 + n2);
                n5 += MenuScreen.frameTileAlt.getHeight();
            }
            MenuScreen.frameTileAlt.setFrame(7, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, n, n2 + n4 - MenuScreen.frameTileAlt.getHeight());
            MenuScreen.frameTileAlt.setFrame(3, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, n + n3, n2 + n4 - MenuScreen.frameTileAlt.getHeight());
            MenuScreen.frameTileAlt.setFrame(2, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, n + n3, n2);
            MenuScreen.frameTileAlt.setFrame(4, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, n + n3, n2 + n4);
            MenuScreen.frameTileAlt.setFrame(6, 0, true);
            MenuScreen.frameTileAlt.paint(graphics, n, n2 + n4);
        }
    }

    protected final void layoutItems(boolean bl) {
        if (this.titled) {
            int n;
            int n2;
            int n3 = 0;
            if (this.mode != 5) {
                n3 = 39;
            }
            int n4 = 0;
            if (this.icon != null) {
                n4 = this.icon.getWidth() + 10;
                this.icon.getHeight();
            }
            if (this.altIcon != null) {
                n4 = this.altIcon.getWidth() + 10;
            }
            this.labelWidth = n4;
            if (this.banner != null) {
                this.titleHeight = this.banner.getHeight() - 20;
                if (GameScreen2.getScreenHeight() - (this.titleHeight + GameScreen2.getLineHeight()) < (this.padBottom << 1) + this.lineHeight * 3) {
                    if (borderTile != null) {
                        borderTile.setFrame(0, 0, true);
                        this.titleHeight = borderTile.getHeight() + 5;
                        this.banner = null;
                    }
                } else {
                    n3 = 0;
                }
            } else if (borderTile != null) {
                borderTile.setFrame(0, 0, true);
                this.titleHeight = borderTile.getHeight() + 5;
            }
            int n5 = this.wideLayout ? this.wideWidth : this.width;
            if (this.caption != null) {
                this.captionLines = new String[]{this.caption};
            }
            n2 = 0;
            n = 0;
            if (this.captionLines != null) {
                for (int i = 0; i < this.captionLines.length; ++i) {
                    String string = this.captionLines[i];
                    n2 = Math.max(n2, this.textFont.stringWidth(string));
                }
                n = 1;
                if (!bl) {
                    this.caption = null;
                }
            }
            if (n != 0) {
                this.valueWidth = Math.min(n2, n5 - n4 - 10 - (n3 << 1)) + 10;
                n4 += this.valueWidth;
            } else {
                this.valueWidth = 0;
            }
            this.captionX = 0;
            if ((this.alignFlags & 1) == 0) return;
            this.captionX = n5 - n4 >> 1;
        } else {
            this.titleHeight = 0;
        }
    }

    public final int[] select(int n) {
        if (arrowTiles != null) {
            arrowTiles[0].advance(n);
        }
        if (ScreenController.dirty) {
            GameController2.update(n);
        }
        return super.select(n);
    }

    protected final void layoutRows(boolean bl) {
        int n;
        if (this.titled) {
            n = this.titleHeight;
            if (this.wideLayout) {
                n += this.topInset;
            }
        } else {
            n = this.topInset;
        }
        this.contentY = n;
        int n2 = 0 + this.screenBottom - this.bottomReserve - this.boundsY;
        int n3 = this.height;
        int n4 = Math.min(n3 - this.contentY - this.topInset, n2 - this.contentY);
        int n5 = Math.min(n3 - this.topInset - this.padBottom, n2 - this.padBottom) - this.contentY - this.padTop;
        int n6 = 0;
        int n7 = 0;
        boolean hasFooter = false;
        boolean hasExtras = false;
        boolean hasCells = false;
        if (this.layoutMode == 0) {
            for (int i = 0; i < this.itemCount; ++i) {
                Image[] images = this.iconImages[i];
                if (images != null) {
                    for (int j = 0; j < images.length; ++j) {
                        if (images[j] != null) {
                            n6 = Math.max(n6, images[j].getWidth() + 10);
                            n7 = Math.max(n7, images[j].getHeight() + 10);
                        }
                    }
                }
                Animation animation = this.iconAnims[i];
                if (animation != null) {
                    for (int j = 0; j < animation.getSequenceLength(); ++j) {
                        animation.setFrame(j, -1, true);
                        n6 = Math.max(n6, animation.getWidth() + 10);
                        n7 = Math.max(n7, animation.getHeight() + 10);
                    }
                }
                hasFooter |= this.itemKinds[i] == 3;
                hasExtras |= this.itemKinds[i] == 4 || this.itemKinds[i] == 5;
                if (this.itemKinds[i] == 5) {
                    Image[] labels = this.labelImages[i];
                    if (labels != null) {
                        for (int j = 0; j < labels.length; ++j) {
                            if (labels[j] != null) {
                                n7 = Math.max(n7, labels[j].getHeight() + 10);
                            }
                        }
                    }
                    Animation labelAnim = this.labelAnims[i];
                    if (labelAnim != null) {
                        for (int j = 0; j < labelAnim.getSequenceLength(); ++j) {
                            labelAnim.setFrame(j, -1, true);
                            n7 = Math.max(n7, labelAnim.getHeight() + 10);
                        }
                    }
                }
            }
        } else if (this.layoutMode == 1) {
            for (int i = 0; i < this.itemCount; ++i) {
                hasCells |= this.itemKinds[i] == 6;
            }
        }
        this.cells = new int[this.itemCount << 2];
        this.itemOffsets = new int[this.itemCount];
        this.itemHeights = new int[this.itemCount];
        if (this.layoutMode == 1) {
            this.colWidths = new int[this.itemCount];
        }
        if (hasExtras) {
            this.extraA = new int[this.itemCount];
            this.extraB = new int[this.itemCount];
        }
        if (hasCells) {
            this.cellWidths = new int[this.itemCount][];
            this.cellHeights = new int[this.itemCount][];
            this.textLines = new String[this.itemCount][][];
        }
        this.rowHeight = Math.max(n7, this.lineHeight + 10);
        if (hasFooter) {
            this.iconIndent = this.textHeight + 5 + 5;
            this.rowHeight += this.iconIndent;
        }
        this.measureItems(n6, n7, bl);
        for (int i = 0; i < this.itemCount; ++i) {
            if ((this.rowFlags & 1) != 0) {
                this.cells[i << 2] = this.contentWidth - this.cells[(i << 2) + 2] >> 1;
            }
        }
        // A second pass lays the rows out with scroll arrows when they do not fit.
        boolean scrolling = false;
        do {
            if (scrolling) {
                this.contentY = n + this.padTop;
                this.viewHeight = n5;
                this.arrowCenterX = this.width >> 1;
                this.arrowTopY = this.contentY - this.padTop + (this.padTop >> 1);
                this.arrowBottomY = this.contentY + this.viewHeight + (this.padBottom >> 1);
            } else {
                this.viewHeight = n4;
            }
            if (this.layoutMode == 1) {
                this.contentY += 2;
                this.viewHeight -= 5;
                if (!bl) {
                    int n8 = this.textHeight;
                    this.contentY += this.viewHeight % n8 >> 1;
                    this.viewHeight = this.viewHeight / n8 * n8;
                }
            }
            int n9 = 0;
            for (int i = 0; i < this.itemCount; ++i) {
                this.cells[(i << 2) + 1] = n9;
                n9 += this.cells[(i << 2) + 3];
                if (this.layoutMode == 1 && n9 != 0) {
                    n9 = ((n9 - 1) / this.textHeight + 1) * this.textHeight;
                }
            }
            if (this.itemCount > 0) {
                this.contentSize = this.cells[(this.itemCount - 1 << 2) + 1] + this.cells[(this.itemCount - 1 << 2) + 3];
            }
            if (scrolling) {
                scrolling = false;
            } else if (this.contentSize > this.viewHeight) {
                scrolling = true;
            } else if (!bl && this.forceScroll) {
                if (this.layoutMode == 0 && n5 / this.rowHeight >= 3) {
                    scrolling = true;
                } else if (this.layoutMode == 1 && n5 / this.textHeight >= 3) {
                    scrolling = true;
                }
            }
        } while (scrolling);
    }

    public final void setSize(int n, int n2) {
        this.resize(n, n2, false);
    }

    protected final void resize(int n, int n2, boolean bl) {
        this.width = n;
        this.height = n2;
        this.contentX = this.borderSize;
        this.contentWidth = n - (this.borderSize << 1);
        this.layoutItems(bl);
        this.layoutRows(bl);
        if (bl) {
            return;
        }
        if (this.layoutMode == 0) {
            this.pageCount = this.viewHeight / this.rowHeight;
        }
        if (this.focusIndex == -1) {
            this.focusIndex = 0;
        }
        this.focusIndex = this.findFocusable(this.focusIndex);
        if (this.focusIndex != -1) {
            this.focusIndex = this.adjustFocus(this.focusIndex);
        }
        this.scrollOffset = 0;
        if (this.focusIndex != -1) {
            this.scrollToItem(this.focusIndex);
        }
    }

    public final void setBounds(int n, int n2, int n3, int n4) {
        this.boundsX = n;
        this.boundsY = n2;
        this.resize(n3, n4, false);
    }

    protected final void paintArrows(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6) {
        int n7 = this.scrollOffset > 0 ? 1 : 0;
        int n8 = this.scrollOffset + this.viewHeight < this.contentSize ? 1 : 0;
        n7 |= this.upArrow.findFrameIndex() == 1 ? 1 : 0;
        n8 |= this.downArrow.findFrameIndex() == 1 ? 1 : 0;
        if (n7 != 0) {
            int n10 = n + this.arrowCenterX;
            int n9 = n2 + this.arrowTopY;
            n10 -= this.upArrow.getWidth() >> 1;
            n9 -= this.upArrow.getHeight() >> 1;
            graphics.setClip(n3, n4, n5, n6);
            this.upArrow.paint(graphics, n10 + this.upArrow.getOffsetX(), n9);
        }
        if (n8 != 0) {
            int n12 = n + this.arrowCenterX;
            int n11 = n2 + this.arrowBottomY;
            n12 -= this.downArrow.getWidth() >> 1;
            if (this.layoutMode != 1) {
                n11 -= this.downArrow.getHeight() >> 1;
            }
            graphics.setClip(n3, n4, n5, n6);
            this.downArrow.paint(graphics, n12 + this.downArrow.getOffsetX(), n11 + this.downArrow.getOffsetY());
        }
    }

    protected final void paintHint(Graphics graphics, int n, int n2, int n3) {
        if (this.banner != null && RankingScreen2.score == 0) {
            return;
        }
        int n4 = this.valueWidth;
        int n5 = this.labelWidth;
        this.paintItemIcon(graphics, -2, n, n2, n5, n3);
        this.paintItemText(graphics, -2, n + n5, n2 - 5, n4, n3 - 5);
    }
}
