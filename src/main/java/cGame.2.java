import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public class cGame extends Canvas implements Runnable, PlayerListener
{
   private static byte screenMode;
   static byte gameState;
   static Point2D workPoint;
   private static RecordStore recordDb = null;
   private static boolean[] modeFlags;
   private static int lastKey;
   private static int[] keyBuffer;
   private static int consecutiveShots;
   private static int coinsCurrent;
   private static int livesCount;
   private static int levelPage;
   private static byte[] advances = new byte[] { 6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 9, 6, 6, 6, 6, 6, 6, 5, 6, 6, 9, 6, 6, 5, 3, 9, 9, 9, 9, 10, 9, 10, 9, 10, 6, 5, 3, 7, 7, 3, 3, 8, 6};
   private static byte[] charHeightLarge = new byte[] { 14, 13, 14, 13, 14, 13, 14, 13, 4, 9, 14, 13, 21, 13, 14, 13, 14, 14, 13, 13, 14, 13, 21, 12, 13, 13, 4, 12, 11, 12, 12, 13, 12, 14, 13, 14, 10, 11, 4, 7 };
   static Image[] cache;
   static int cacheIndex = 0;
   static boolean showUI = true;
   static short cameraX;
   static short cameraY;
   static boolean soundOn = true;
   static cObject mainPlayer;
   private static byte bgMode;
   private static byte bgPattern;
   private static byte bgType = -1;
   private static byte[] bgTextureIndices;
   private static byte[][] bgTextures;
   private static byte bgTextureDir;
   private static byte[][] bgWaveInfo;
   private static byte bgLastTextureIdx;
   private static byte bgWaveIdx;

   private static void openStore()
   {
      try
      {
         // The true flag creates the store when it is absent. A failure is swallowed and leaves
         // recordDb as it was.
         recordDb = RecordStore.openRecordStore("Germany2005Za", true);
      }
      catch (Exception ex)
      {
      }
   }

   private static void closeStore()
   {
      try
      {
         recordDb.closeRecordStore();
      }
      catch (Exception ex)
      {
      }
   }

   /**
    * Each value is appended as its own record holding its decimal text, so record order is the
    * only key and a reader must take records back in exactly this order. For example, coinsCurrent
    * 120 becomes the 3-byte record "120". Phase 1 recreates and opens the store, phase 6 closes
    * it, and phase 0 writes nothing.
    */
   private static void saveState(int phase)
   {
      try
      {
         switch (phase)
         {
            case 0:
               return;
            case 1:
            {
               // start from an empty store
               try
               {
                  // listRecordStores returns null when the suite has no stores, so deletion is
                  // tried only if some store exists. A failed delete is ignored and the open below
                  // reuses the existing store.
                  if (RecordStore.listRecordStores() != null)
                  {
                     RecordStore.deleteRecordStore("Germany2005Za");
                  }
               }
               catch (Exception ex)
               {
               }

               openStore();

               for (int i = 0; i < 1; i++)
               {
                  byte[] record;
                  record = ("" + (modeFlags[0] ? 1 : 0)).getBytes();
                  recordDb.addRecord(record, 0, record.length);
               }

               return;
            }
            case 2:
            {
               byte[] record;
               record = ("" + coinsCurrent).getBytes();
               recordDb.addRecord(record, 0, record.length);
               record = ("" + livesCount).getBytes();
               recordDb.addRecord(record, 0, record.length);
               record = ("" + levelPage).getBytes();
               recordDb.addRecord(record, 0, record.length);
               return;
            }
            case 3:
            {
               byte[] record;
               record = ("" + (soundOn ? 1 : 0)).getBytes();
               recordDb.addRecord(record, 0, record.length);
               return;
            }
            case 4:
            {
               byte[] record;
               record = ("" + bgType).getBytes();
               recordDb.addRecord(record, 0, record.length);
               // When bgType is -1, one record is written; otherwise there are seven.
               if (bgType != -1)
               {
                  record = ("" + bgMode).getBytes();
                  recordDb.addRecord(record, 0, record.length);
                  record = ("" + bgPattern).getBytes();
                  recordDb.addRecord(record, 0, record.length);

                  for (int i = 0; i < 4; i++)
                  {
                     record = ("" + bgTextureIndices[i]).getBytes();
                     recordDb.addRecord(record, 0, record.length);
                  }
               }

               return;
            }
            case 5:
            {
               if (bgType != -1)
               {
                  byte[] record;

                  // Types below 3 write 28 records (4 x 7). Other types write the direction, then
                  // every entry of each bgWaveInfo row.
                  if (bgType < 3)
                  {
                     for (int i = 0; i < 4; i++)
                     {
                        for (int j = 0; j < 7; j++)
                        {
                           record = ("" + bgTextures[i][j]).getBytes();
                           recordDb.addRecord(record, 0, record.length);
                        }
                     }

                  }
                  else
                  {
                     record = ("" + bgTextureDir).getBytes();
                     recordDb.addRecord(record, 0, record.length);

                     for (int i = 0; i < 4; i++)
                     {
                        for (int j = 0; j < bgWaveInfo[i].length; j++)
                        {
                           byte[] bytes = ("" + bgWaveInfo[i][j]).getBytes();
                           recordDb.addRecord(bytes, 0, bytes.length);
                        }
                     }
                  }
               }

               return;
            }
            case 6:
            {
               byte[] record;
               record = ("" + bgLastTextureIdx).getBytes();
               recordDb.addRecord(record, 0, record.length);
               record = ("" + bgWaveIdx).getBytes();
               recordDb.addRecord(record, 0, record.length);
               closeStore();
            }
         }
      }
      catch (Throwable thrown)
      {
         // Unlike openStore and closeStore, this method does not swallow failures.
         throw rethrowUnchecked(thrown);
      }
   }

   private static int popKey()
   {
      // -10000 is the "no key" value used throughout. Only a negative count yields it, so a count
      // of zero still returns keyBuffer[0].
      if (cGame.consecutiveShots < 0)
      {
         return -10000;
      }
      else
      {
         int val = cGame.keyBuffer[0];
         --cGame.consecutiveShots;
         return val;
      }
   }

   private static void clearKeys()
   {
      for (int i = 0; i < 4; ++i)
      {
         cGame.keyBuffer[i] = -10000;
      }

      cGame.lastKey = -10000;
      cGame.consecutiveShots = 0;
   }

   // while gameState is 8..14, game actions are turned into the matching digit key codes
   private static int mapSoftKey(int orig)
   {
      // This uses the standard Canvas game actions. UP (1), LEFT (2), RIGHT (5), DOWN (6) and FIRE
      // (8) become the codes of the digits '2', '4', '6', '8' and '5'. Any other action, including
      // 0 for an unmapped key, passes through as the action number.
      if (gameState >= 8 && gameState <= 14)
      {
         switch (orig)
         {
            case 1:
               return 50;
            case 2:
               return 52;
            case 5:
               return 54;
            case 6:
               return 56;
            case 8:
               return 53;
            default:
               return orig;
         }
      }
      else
      {
         return orig;
      }
   }

   public void keyPressed(int keyCode)
   {
      try
      {
         // key codes from 35 upwards are kept as they are
         if (keyCode < 35)
         {
            switch (keyCode)
            {
               case -22:
               case 22:
                  // getGameAction may throw for a code the device does not know. The catch below
                  // then drops the whole press, so lastKey and the buffer are left unchanged.
                  if (this.getGameAction(keyCode) == 0)
                  {
                     keyCode = -7;
                  }
                  else
                  {
                     int orig;
                     orig = this.getGameAction(keyCode);
                     keyCode = mapSoftKey(orig);
                  }

                  break;
               case -21:
               case 21:
                  if (this.getGameAction(keyCode) == 0)
                  {
                     keyCode = -6;
                  }
                  else
                  {
                     int orig;
                     orig = this.getGameAction(keyCode);
                     keyCode = mapSoftKey(orig);
                  }

                  break;
               case -7:
               case -6:
                  break;
               case -4:
                  // Codes -4 and -1 count as soft keys only when the device reports them as FIRE.
                  // Otherwise they are treated like any other directional key.
                  if (this.getGameAction(keyCode) == 8)
                  {
                     keyCode = -7;
                  }
                  else
                  {
                     int orig;
                     orig = this.getGameAction(keyCode);
                     keyCode = mapSoftKey(orig);
                  }

                  break;
               case -1:
                  if (this.getGameAction(keyCode) == 8)
                  {
                     keyCode = -6;
                  }
                  else
                  {
                     int orig;
                     orig = this.getGameAction(keyCode);
                     keyCode = mapSoftKey(orig);
                  }

                  break;
               default:
               {
                  int orig;
                  orig = this.getGameAction(keyCode);
                  keyCode = mapSoftKey(orig);
               }
            }
         }

         cGame.lastKey = keyCode;

         if (consecutiveShots < 3)
         {
            // The count is capped at 3 before the pre-increment, so writes land only in slots 1 to
            // 3 of the four-slot buffer. Further presses are dropped from the buffer but still
            // update lastKey.
            cGame.keyBuffer[++cGame.consecutiveShots] = keyCode;
         }

      }
      catch (Exception e)
      {
      }
   }

   public void keyReleased(int keyCode)
   {
      // Release clears only the held key; presses already buffered remain until popKey or
      // clearKeys.
      cGame.lastKey = -10000;
   }

   private static String getText(int group, int lang, int index)
   {
      // An empty string is returned for an unknown group or when any lookup or decoding fails.
      String message = "";

      try
      {
         switch (group)
         {
            case 0:
               message = new String(Texts.messageTexts[lang], "UTF-8");
               break;
            case 1:
               message = new String(Texts.menuLabels[lang], "UTF-8");
               break;
            case 2:
               message = new String(Texts.infoTable[lang][index], "UTF-8");
               break;
            case 3:
               message = new String(Texts.detailTable[lang][index], "UTF-8");
               break;
            case 4:
               message = new String(Texts.statusLabels[lang], "UTF-8");
               break;
            case 5:
               message = new String(Texts.shortLabels[lang], "UTF-8");
               break;
            case 6:
               message = new String(Texts.regionNames[lang], "UTF-8");
               break;
            case 7:
               // Here lang picks the column of infoTable row 6, not the row.
               message = new String(Texts.infoTable[6][lang], "UTF-8");
               break;
            case 8:
               // numericTexts is a flat table addressed by lang plus index.
               message = new String(Texts.numericTexts[lang + index], "UTF-8");
         }
      }
      catch (Exception ex)
      {
      }

      return message;
   }

   // big-endian signed 16-bit value
   static int readShort(InputStream fin)
   {
      try
      {
         // The cast to short sign-extends the result, so bytes 0xFF, 0xFE give -2 rather than
         // 65534.
         int ret = (short) ((short) (fin.read() << 8) | fin.read());
         return ret;
      }
      catch (Throwable thrown)
      {
         throw rethrowUnchecked(thrown);
      }
   }

   // big-endian 32-bit value
   static int readInt(InputStream fin)
   {
      try
      {
         // Bytes 0x00, 0x00, 0x01, 0x2C give 300. All 32 bits are used, so no narrowing cast is
         // needed.
         int ret = fin.read() << 24 | fin.read() << 16 | fin.read() << 8 | fin.read();
         return ret;
      }
      catch (Throwable thrown)
      {
         throw rethrowUnchecked(thrown);
      }
   }

   private static int getGlyphIndex(char c)
   {
      int result;
      switch (c)
      {
         case ' ':
            result = 48;
            break;
         case '!':
            result = 47;
            break;
         case ',':
            result = 29;
            break;
         case '-':
            result = 43;
            break;
         case '.':
            result = 31;
            break;
         case '0':
            result = 42;
            break;
         case '1':
            result = 33;
            break;
         case '2':
            result = 34;
            break;
         case '3':
            result = 35;
            break;
         case '4':
            result = 36;
            break;
         case '5':
            result = 37;
            break;
         case '6':
            result = 38;
            break;
         case '7':
            result = 39;
            break;
         case '8':
            result = 40;
            break;
         case '9':
            result = 41;
            break;
         case ':':
            result = 32;
            break;
         case ';':
            result = 30;
            break;
         case '<':
            result = 27;
            break;
         case '>':
            result = 28;
            break;
         case '?':
            result = 45;
            break;
         case '\u00a1':
            result = 46;
            break;
         case '\u00bf':
            result = 44;
            break;
         case '\u00d1':
            result = 14;
            break;
         default:
            // letters after 'N' shift by one to make room for the N with tilde
            result = c - 65;
            if (result > 13)
            {
               ++result;
            }
      }

      return result;
   }

   private static int getFontIndex(char c)
   {
      int result;
      switch (c)
      {
         case ' ':
            result = 44;
            break;
         case '!':
            result = 38;
            break;
         case ',':
         case '.':
         case '\u00a1':
         case '\u00bf':
            result = 41;
            break;
         case '-':
            result = 43;
            break;
         case '0':
            result = 35;
            break;
         case '1':
            result = 26;
            break;
         case '2':
            result = 27;
            break;
         case '3':
            result = 28;
            break;
         case '4':
            result = 29;
            break;
         case '5':
            result = 30;
            break;
         case '6':
            result = 31;
            break;
         case '7':
            result = 32;
            break;
         case '8':
            result = 33;
            break;
         case '9':
            result = 34;
            break;
         case ':':
         case ';':
            result = 42;
            break;
         case '<':
            result = 39;
            break;
         case '>':
            result = 40;
            break;
         case '?':
            result = 37;
            break;
         case '\u00d1':
            result = 36;
            break;
         default:
            // Unlike getGlyphIndex, there is no shift here, because the N with tilde sits at 36
            // after the digits (26 to 35). Several punctuation marks share one glyph.
            result = c - 65;
      }

      return result;
   }

   private static int getCharMetric(char c, int metric)
   {
      try
      {
         // Metrics 4 and 5 are looked up by glyph index, and 6 and 7 by font index. An unknown
         // metric or an out-of-range index yields 0.
         switch (metric)
         {
            case 4:
               return charHeights[getGlyphIndex(c)];
            case 5:
               return charWidths[getGlyphIndex(c)];
            case 6:
               byte i = (byte) getFontIndex(c);

               // The space maps to font index 44, but charHeightLarge has only 40 entries (0 to
               // 39). Indices above 39 are therefore read as the last entry.
               if (i > 39)
               {
                  i = 39;
               }

               return charHeightLarge[i];
            case 7:
               return advances[getFontIndex(c)];
         }
      }
      catch (Exception e)
      {
      }

      return 0;
   }

   private static int measureMetric(String text, int metric)
   {
      int w = 0;
      int len = text.length();

      for (int i = 0; i < len; ++i)
      {
         char c = text.charAt(i);
         w += getCharMetric(c, metric);
      }

      return w;
   }

   private static int measureStringWidth(String str, int extra)
   {
      int w = 0;
      int len = str.length();
      Font font = Font.getFont(0, 0, 8);

      for (int i = 0; i < len; ++i)
      {
         char c = str.charAt(i);
         w += font.charWidth(c) + extra;
      }

      return w;
   }

   private static void drawTextAligned(Graphics g, String str, int x, int y, int align)
   {
      int w = 0;
      // The width is measured with the small plain system font, before the drawing font is set.
      w = measureStringWidth(str, 0);
      g.setFont(Font.getFont(64, 0, 8));

      switch (align)
      {
         case 0:
            break;
         case 1:
         {
            // Align 1 centres the text on x, align 2 right-aligns it, and any other value leaves x
            // as the left edge.
            x -= w >> 1;
            break;
         }
         case 2:
         {
            x -= w;
            break;
         }
      }

      x += cameraX;
      y += cameraY;
      g.setClip((int)cameraX, (int)cameraY, 240, 320);

      // black outline around the text
      if ((screenMode != 12 || gameState != 8) && Define.useTrasnparency)
      {
         g.setColor(0);
         // Anchor 20 is TOP|LEFT, so x and y give the top-left corner of the text.
         g.drawString(str, x - 1, y, 20);
         g.drawString(str, x + 1, y, 20);
         g.drawString(str, x, y - 1, 20);
         g.drawString(str, x, y + 1, 20);
      }

      g.setColor(16777215);
      g.drawString(str, x, y, 20);
   }

   private static void drawGlyphString(Graphics g, String str, int x, int y, int fontIndex, int align)
   {
      int offset = 0;

      int metric = 5;
      // Only font 0 uses metric 4. Fonts 1, 2 and any other value fall back to metric 5.
      switch (fontIndex)
      {
         case 0:
            metric = 4;
            break;
         case 1:
         case 2:
            metric = 5;
      }

      int w = measureMetric(str, metric);

      switch (align)
      {
         case 0:
         {
            break;
         }
         case 1:
         {
            x -= w >> 1;
            break;
         }
         case 2:
         {
            x -= w;
            break;
         }
      }

      int len = str.length();

      for (int i = 0; i < len; ++i)
      {
         char c = str.charAt(i);
         int cw = getCharMetric(c, metric);
         int localX = x + offset;
         int glyph = getGlyphIndex(c);
         int glyphOffset = 0;

         // horizontal position of the glyph inside its strip image
         switch (metric)
         {
            case 4:
            {
               for (int k = 0; k < glyph; k++)
               {
                  glyphOffset += charHeights[k];
               }

               break;
            }
            case 5:
            {
               for (int k = 0; k < glyph; k++)
               {
                  glyphOffset += charWidths[k];
               }

               break;
            }
            case 6:
            {
               for (int k = 0; k < glyph; k++)
               {
                  glyphOffset += charHeightLarge[k];
               }

               break;
            }
            case 7:
            {
               for (int k = 0; k < glyph; k++)
               {
                  glyphOffset += advances[k];
               }

               break;
            }
         }

         int drawX = localX + cameraX;
         int drawY = y + cameraY;

         switch (metric)
         {
            case 4:
            {
               int destX = drawX;
               int cutX = cw;
               int destY = drawY;
               int cutY = 8;

               // The clip is trimmed to the visible 240x320 area. For example, a 6-pixel glyph
               // starting 2 pixels left of cameraX keeps a 4-pixel-wide clip.
               if (destX < cameraX)
               {
                  destX = cameraX;
                  cutX = cw - (cameraX - drawX);
               }

               if (destY < cameraY)
               {
                  destY = cameraY;
                  cutY = 8 - (cameraY - drawY);
               }

               if (destX + cutX > 240 + cameraX)
               {
                  cutX = 240 + cameraX - destX;
               }

               if (destY + cutY > 320 + cameraY)
               {
                  cutY = 320 + cameraY - destY;
               }

               g.setClip(destX, destY, cutX, cutY);
               // The whole strip is drawn shifted left by the widths of all earlier glyphs. This
               // places the wanted glyph at drawX, and the clip set above hides its neighbours.
               g.drawImage(cache[metric], drawX - glyphOffset, drawY, 0);
               break;
            }
            case 5:
            {
               int destX = drawX;
               int cutX = cw;
               int destY = drawY;
               int cutY = 5;

               if (destX < cameraX)
               {
                  destX = cameraX;
                  cutX = cw - (cameraX - drawX);
               }

               if (destY < cameraY)
               {
                  destY = cameraY;
                  cutY = 5 - (cameraY - drawY);
               }

               if (destX + cutX > 240 + cameraX)
               {
                  cutX = 240 + cameraX - destX;
               }

               if (destY + cutY > 320 + cameraY)
               {
                  cutY = 320 + cameraY - destY;
               }

               g.setClip(destX, destY, cutX, cutY);
               // glyph grid of 6x5 cells, 25 glyphs per column
               int sx = glyph / 25;
               int sy = glyph % 25;
               g.drawImage(cache[metric], drawX - sx * 6, drawY - sy * 5, 0);
               break;
            }
         }

         // The full-screen clip is restored after every glyph so later drawing is not limited to
         // the last glyph's cell.
         g.setClip(cameraX, cameraY, 240, 320);
         offset += cw;
      }

   }
}
