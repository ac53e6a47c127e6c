/*
 * Shows a paged text dialog for a text action. show loads the dialog resource, and openWithChoices
 * binds its frame, labels and optional choice list, then wraps the action's text into lines that
 * fit the frame width. Pages of two lines are painted into the frame, with colored spans taken
 * from tags in the text. A touch on a bound element or a polled button press moves to the next
 * page, and paging past the last page closes the dialog. With flag bit 4 a choice list is filled
 * from a table entry instead, and the inactive flag gates painting and paging while the dialog is
 * not ready.
 */
package com.fenrarex.canceled.effects;

import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.ui.event.DisposeListener;
import com.fenrarex.ui.event.EventHub;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.PaintEvent;
import com.fenrarex.ui.event.PaintListener;
import com.fenrarex.ui.event.SelectEvent;
import com.fenrarex.ui.event.SelectListener;
import com.fenrarex.ui.event.TouchListener;
import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.animation.AnimationTrack;
import com.fenrarex.canceled.animation.FrameSequence;
import com.fenrarex.canceled.event2.EventOperations;
import com.fenrarex.canceled.frame.AbstractEventHandler;
import com.fenrarex.canceled.frame.Dialog;
import com.fenrarex.canceled.core.frame.DialogItem;
import com.fenrarex.canceled.frame.DialogOption;
import com.fenrarex.canceled.game.frame.Form;
import com.fenrarex.canceled.game.frame.Label;
import com.fenrarex.canceled.frame.StateMessage;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.canceled.input.ButtonPoller;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.zka.Onsp.action.TextAction;
import com.fenrarex.canceled.game.data.NamedRecord;
import com.fenrarex.canceled.game.data.TableEntry;
import com.fenrarex.canceled.game.data.TableRecord;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.media.Font;
import com.fenrarex.transfer.graphics.FontFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextPager extends FinishableAction {
  private Dialog dialog;
  private Form frame;
  private Label titleLabel;
  private Label textLabel;

  private AnimationPack pack;
  private AnimationPlayer player;
  private TextAction pageInfo;
  private String text;
  private List<String> lines;
  private int lineIndex;
  private DialogOption choiceList;
  private TableEntry optionData;
  private List<ColorSpan> textRuns;
  private int textTop;
  private int charsShown;
  private int textLeft;
  /**
   * True while nothing should be painted or paged; show sets it, openWithChoices clears it once
   * lines are ready, and closing on the last page or on a choice sets it again.
   */
  private boolean inactive;

  /**
   * One shared instance is added to the frame, labels and dialog, so a touch on any of them
   * advances the same page.
   */
  private TouchListener advanceListener = new TouchListener() {
   @Override
   public void onTouch(Object sender, MouseEvent e) {
     advancePage();
   }
  };

  /**
   * The animation player is made once and reused across calls. Painting stays off after this until
   * openWithChoices clears the inactive flag.
   */
  public void show(TextAction action) {
    if (player == null) {
      pack = Assets.getResources().getAnimationPack();
      player = new AnimationPlayer(pack);
    }
    player.reset();
    setFinished(action.hasFlagBit2());
    // optionData is loaded only when flag bit 4 is set, using getChoiceTable as the entry index.
    // openWithChoices depends on it in that case.
    if (action.hasFlagBit4()) optionData = (TableEntry) Platform
       .getInstance().getGameDataAddin().getTables()[action.getChoiceTable()];
    pageInfo = action;
    Dialog dialog = UiAddin.getInstance().createDialog(
      (int)pageInfo.getDialogId() +".u");
    dialog.showDialog(); 
    
    attachDialog(dialog);
    inactive = true;
  }
  
  /**
   * Passes null for the text label and choices, so the action must not have flag bit 4, since that
   * path uses both.
   */
  public void open(int textHeightHint,Dialog dialog,final Form textFrame,
      final Label titleLabel) {
    openWithChoices(textHeightHint,dialog,textFrame,titleLabel,null,null);
   }
  public void attachListener(DisplayElement... elements){
    for(DisplayElement e:elements){
      e.addTouchListener(advanceListener);
    }
  }
  
  public void openWithTitle(int textHeightHint,Dialog dialog,final Form textFrame,
      final Label titleLabel,Label textLabel) {
   openWithChoices(textHeightHint,dialog,textFrame,titleLabel,textLabel,null);
  }
  public void openWithChoices(int textHeightHint,Dialog dialog,final Form textFrame,
      final Label titleLabel,Label textLabel,final DialogOption choices) {
    this.dialog = dialog;
    dialog.removeBasePaintEvent();
    // On dispose the text, lines, runs and control references are dropped, so a later advance or
    // page draw finds lines null and returns.
    dialog.addDisposeListener(new DisposeListener() {
      @Override
      public void onDispose(Object sender, EventHub e) {
        if (lines != null) {
          lines.clear();
          lines = null;
        }
        if (textRuns != null) {
          textRuns.clear();
          textRuns = null;
        }
        text = null;
        choiceList = null;
        frame = TextPager.this.titleLabel = null;
        TextPager.this.dialog = null;
        TextPager.this.textLabel = null;
      }
    });
    this.titleLabel = titleLabel;
    
    if (titleLabel != null) {
      titleLabel.removeBasePaintEvent();
      titleLabel.addPaintListener(new PaintListener() {
        @Override
        public void onPaint(Object sender, PaintEvent e) {
          // The portrait is anchored at the label's horizontal center and its bottom edge.
          if (!inactive) drawIcon(e.getGraphics(), titleLabel.getWidth() >> 1,
              titleLabel.getHeight());
        }
      });
    }
    
    this.frame = textFrame;
    this.textLabel = textLabel;
    text = buildTitle();
    // Choice mode: the label shows the entry's prompt and the list gets one clone of its template
    // item per option text id; no touch paging listeners are added in this mode.
    if (pageInfo.hasFlagBit4()) {
      choiceList = choices;
      choiceList.addSelectListener(new SelectListener() {
        @Override
        public void onSelect(Object sender, SelectEvent e) {
          // Reports the selected index to the table entry, stops painting and closes the dialog.
          optionData.choose(choices.getSelectedIndex());
          inactive = true;
          TextPager.this.dialog.close();
        }
      });
      textLabel.setText(optionData.getPrompt());
      int[] options = optionData.getOptionTextIds();
      for (int i = 0; i < options.length; i++) {
        DialogItem item = (DialogItem) choiceList.getSrcListItem().clone();
        item.setText(Platform.getInstance().getText(options[i]));
        choiceList.add(item);
      }
    } else {
      textFrame.addTouchListener(advanceListener);
      if (titleLabel != null) {
      titleLabel.addTouchListener(advanceListener);
      }
      dialog.addTouchListener(advanceListener);
      if (textLabel != null) {
        textLabel.setForeColor(pageInfo.getTextColor());
        textLabel.setFontSize(pageInfo.getFontSize());
        // The label text and its touch paging are applied only when the label reports a state
        // message of type 0 with state 1, not at open time.
        textLabel.addStateHandler(new AbstractEventHandler() {
          @Override
          public void onEvent(Object sender, StateMessage e) {
            if (e.getType() == 0 && e.getState() == 1) {
             TextPager.this.textLabel.setText(text);
              TextPager.this.textLabel.addTouchListener(advanceListener);
            }
          }
        });
      }
    
    }
    
    
    // The page painter is registered on that same state message, so the frame paints no page
    // before it arrives.
    textFrame.addStateHandler(new AbstractEventHandler() {
      @Override
      public void onEvent(Object sender, StateMessage e) {
        if (e.getType() == 0 && e.getState() == 1)
        
        
        TextPager.this.frame.addPaintListener(new PaintListener() {
          @Override
          public void onPaint(Object sender, PaintEvent e) {
            if (!inactive)
              drawPage(e.getGraphics());
          }
        });
      }
    }
    
    );
    // Paging starts at the first line, with the text origin at the client rectangle's top-left and
    // its width as the wrap width.
    lineIndex = 0;
    textLeft = textFrame.getClientRectangle().x;
    textTop = textFrame.getClientRectangle().y;
    int width = textFrame.getClientRectangle().width;
    // Player name substitution happens before wrapping, so line lengths and run positions refer to
    // the substituted text.
    String postTitleText = EventOperations.replacePlayerName(pageInfo.getText());
    textRuns = new ArrayList<ColorSpan>();
    ticker.setSize(textFrame.getFontSize());
    ticker.setStyle(textFrame.getFontStyle(),textFrame.getFontVariant());
    lines = splitLines(postTitleText, ticker, 
        width,"");
    charsShown = 0;
    inactive = false;
  }
  
  
  /**
   * A title record id of -1 yields null, which drawTextBlock then skips.
   */
  private String buildTitle() {
    TableRecord records[] = Platform.getInstance().getGameDataAddin().getRecords();
    short id = pageInfo.getTitleRecord();
    String title = null;
    if (id != -1) title = EventOperations
       .replacePlayerName(((NamedRecord) records[id]).getName());
    return title; 
  }

  /**
   * Draws nothing unless the action names a portrait actor and sequence, neither being -1, and the
   * actor and its track exist; each paint steps the player on that sequence before drawing its
   * current frame.
   */
  private void drawIcon(Canvas g, int x, int y ) {
    short actorId = pageInfo.getPortraitActorId();
    if (actorId != -1) {
      
      GameActor actor = Assets.getActor(actorId);
      if (actor != null) {
        AnimationTrack track = actor.getTrack();
        short iconLayer = pageInfo.getPortraitSequence();
        if (track != null && iconLayer != -1) {
          FrameSequence layer = track.getChildren()[iconLayer];
          player.update(layer, null);
          player.drawCurrent(g, layer, x,y, 
              pageInfo.hasFlagBit1(), 1, 1);
        
        }
      }
    }
  }

  /**
   * Adds the lengths of the two lines just shown to charsShown, which keeps run lookup aligned
   * with the stripped text. With five lines, pages start at 0, 2 and 4; the third advance makes
   * lineIndex 6, past the end, so the dialog closes.
   */
  private void advancePage() {
    if (lines == null) return;
    for (int i = lineIndex; i < lineIndex + 2; i++)
      if (i < lines.size()) charsShown += lines.get(i).length();
    lineIndex += 2;

    if (lineIndex >= lines.size()) {
     inactive = true;
     dialog.close();
    }
  }

  @Override
  public void onTick() {
    super.onTick();
    // Button paging is polled each tick but only while the pager is active.
    if (!inactive && ButtonPoller.wasPressed(65536))
      advancePage();
  }

  @Override
  public void release() {
    super.release();
    text = null;
    dialog = null;
    frame = null;
    titleLabel = null;
    pack = null;
    // The player is disposed and nulled, so the next show builds a new one.
    if (player != null) {
      player.dispose();
      player = null;
    }
    if (lines != null) {
      lines.clear();
      lines = null;
    }
    if (textRuns != null) {
      textRuns.clear();
      textRuns = null;
    }
  }

  private void drawPage(Canvas g) {
    // A mode outside 0 to 4 falls through the switch and draws nothing.
    switch (pageInfo.getMode()) {
    case 0:
      drawSimple(g);
      break;
    case 1:
      drawPlain(g);
      break;
    case 2:
      drawModeTwo(g);
      break;
    case 3:
      drawModeThree(g);
      break;
    case 4:
      drawModeFour(g);
      break;
    }
  }

  /**
   * Without a text label the title is drawn at the text origin and the lines start one line lower;
   * with a label the lines start at the top.
   */
  private void drawSimple(Canvas g) {
    if (textLabel == null) {
      drawTextBlock(g);
      drawLines(g, 1);
    }
    else drawLines(g, 0);
  }

  private void drawModeTwo(Canvas g) {
  }

  private void drawModeThree(Canvas g) {
  }

  private void drawModeFour(Canvas g) {
  }

  private void drawPlain(Canvas g) {
    drawLines(g, 0);
  }

  private void drawTextBlock(Canvas g) {
    // Draws the title at the text origin in the action's text color and font size.
    if (text == null)
      return;
      g.setFont(ticker);
      g.setColor(pageInfo.getTextColor());
      ticker.setSize(pageInfo.getFontSize());
      ticker.setStyle(frame.getFontStyle(), frame.getFontVariant());
      g.drawString(text, textLeft, textTop, 20);
   }

  /**
   * Scans runs in insertion order and returns the first whose half-open range from start to start
   * + length holds the index; null means the default color.
   */
  private ColorSpan findRunAt(int i) {
    Iterator<ColorSpan> it = textRuns.iterator();
    while (it.hasNext()) {
      ColorSpan r = it.next();
      if (i >= r.start && i < r.start + r.length)
        return r;
    }
    return null;
  }

  /**
   * Paints up to two lines of the current page, line i at textTop plus lineHeight times (i +
   * offset). A character's place in the stripped text is charsShown plus the earlier line's length
   * on this page plus its column; for example, with charsShown 30 and an 18-char first line,
   * column 4 of the second line maps to 52.
   */
  private void drawLines(Canvas g, int offset) {
    if (lines == null || textRuns == null) return;
    Font f = FontFactory.getFont(frame.getFontType());
    f.setSize(frame.getFontSize());
    f.setStyle(frame.getFontStyle(),frame.getFontVariant());
    g.setFont(f);
    int lineHeight = f.getHeight();
    int prevLinesLength = 0;

    for (int i = 0; i < 2; i++) {
      int left = textLeft;
      if (lineIndex + i < lines.size()) {
        String line = lines.get(lineIndex + i);
        int top = textTop + lineHeight * (i + offset);
        if (textRuns.size() > 0) {
          if (i > 0)
            prevLinesLength += lines.get(lineIndex + i - 1)
                .length()
                * i;
          for (int j = 0; j < line.length(); j++) {
            ColorSpan run = findRunAt(charsShown + j + prevLinesLength);
            String drawStr;
            if (run != null) {
              g.setColor(run.color);
              // The segment ends where the run ends, or at the line's end. For example, a 10-char
              // run starting at column 6 of a 12-char line draws 6 chars, and the other 4 start the
              // next line.
              int end = run.start + run.length - charsShown - prevLinesLength;
              if (end > line.length()) {
                end = line.length();
              }
              drawStr = line.substring(j, end);
              // Moves j to end - 1 so the loop increment resumes at end.
              j += end - j - 1;
            } else {
              g.setColor(frame.getForeColor());
              // Counts the characters after j that stay outside every run, so this default-colored
              // segment ends before the next colored character or at the line end.
              int length = 0;
              for (int l = j + 1; l < line.length(); l++) {
                if (findRunAt(charsShown + l + prevLinesLength) != null)
                  break;
                length++;
              }
              drawStr = line.substring(j, j + length + 1);
              j += length;
            }
            g.drawString(drawStr, left, top, 20);
            // Each segment starts where the previous one's measured width ends.
            left += f.stringWidth(drawStr);
          }
        } else {
          g.setColor(frame.getForeColor());
          g.drawString(line, left, top, 20);
        }
      }
    }
  }

  /**
   * A color run in tag-stripped text: its color, its start index and its char count.
   */
  class ColorSpan {
    public ColorSpan(int color, int offset, int length) {
      this.color = color;
      start = offset;
      this.length = length;
    }

    public int color;
    public int start;
    public int length;
  }

  /**
   * Strips color tags and adds one run per tag pair, with start and length in stripped-text
   * positions. An opening tag is "[0X", eight hex digits and one more character; the digits are
   * parsed as a long and cast to int so all eight fit. A closing tag is the three characters [\].
   * Each pass works on the text after the last closing tag, and lastLengthChanged tracks where
   * that rest began in the original.
   */
  private String extractTags(String text, List<ColorSpan> runs) {
    StringBuffer buffer = new StringBuffer(text);
    int searchStart = text.indexOf("[0X");
    int count = 0, lastLengthChanged = 0;
    while (searchStart != -1) {
      int codeEnd = searchStart + 3 + 8;
      String code = text.substring(searchStart + 3, codeEnd);
      int color = (int) Long.parseLong(code, 16);
      int endTag = text.indexOf("[\\]");
      if (endTag != -1) {
        // positions in the buffer, from which the earlier tags are already removed
        int removed = count * 14;
        int endTagPos = lastLengthChanged - removed + endTag;
        buffer.delete(endTagPos, endTagPos + 3);
        int searchStartAbs = searchStart + lastLengthChanged;
        int runStart = searchStartAbs - removed;
        buffer.delete(runStart, lastLengthChanged + codeEnd + 1 - removed);
        runs.add(new ColorSpan(color, runStart, endTag - codeEnd - 1));
        lastLengthChanged = searchStartAbs + (endTag + 2 - searchStart);
      }
      text = text.substring(endTag + 3);
      searchStart = text.indexOf("[0X");
      count++;
    }
    return buffer.toString();
  }

  private List<String> splitLines(String text, Font f, int width,
      String breakCharacters) {

    // Wraps the tag-stripped text into lines at most width pixels wide as measured by f. A newline
    // ends a line when the text before it fits; otherwise findBreak picks the end, starting from
    // the previous line's length. Any exception stops wrapping and keeps the lines made so far.
    List<String> lines = new ArrayList<String>();
    text = extractTags(text, textRuns);
    int minLength = 1, consumed = 0;
    try {
      while (text.equals("") == false) {
        int linebreak = text.indexOf("\n");
        if (linebreak > 0)
          if (f.stringWidth(text.substring(0, linebreak)) >= width)
            linebreak = -1;

        int subsectionEnd;
        if (linebreak != -1)
          subsectionEnd = linebreak;
        else {
          if (minLength > text.length()) {
            // the remaining text is shorter than the previous line
            if (f.stringWidth(text) > f.stringWidth(lines.get(lines.size() - 1)))
              subsectionEnd = findBreak(text, width, 1, 1);
            else
              subsectionEnd = text.length();
          } else
            subsectionEnd = findBreak(text, width, minLength,
                f.stringWidth(text.substring(0, minLength)) > width ? -1 : 1);

          // With break characters given, the end moves back to just after the last one before it;
          // the empty string that openWithChoices passes skips this.
          if (!breakCharacters.equals("") && subsectionEnd < text.length()) {
            int i = subsectionEnd;
            do {
              if (breakCharacters.indexOf(text.substring(i - 1, i)) != -1) {
                subsectionEnd = i;
                break;
              }
            } while (--i != 0);
          }
        }
        // the next line's search starts from this line's length
        minLength = subsectionEnd;
        lines.add(text.substring(0, subsectionEnd));
        if (subsectionEnd == text.length())
          text = "";
        else {
          text = text.substring(subsectionEnd);
          // A single leading newline is consumed so the next line does not start with it; the
          // color runs after it move back one place, as line positions do not count it.
          consumed += subsectionEnd;
          if (text.substring(0, 1).equals("\n")) {
            text = text.substring(1);
            for (ColorSpan r : textRuns) if (r.start > consumed) r.start--;
          }
        }
         }
    } catch (Exception e) {
      System.out.println("getSubsection:" + e);
    }

    return lines;
  }

  /**
   * Starts at minLength chars and steps by step, 1 to grow or -1 when the first minLength chars
   * are already too wide, until the prefix fits and one more char would not. With width 100 and
   * 10-pixel chars, a start of 8 stops at 10. If the scan reaches the text end, that length
   * returns without the word step; when minLength is at or past the text length, minLength comes
   * back.
   */
  private int findBreak(String text, int width, int minLength, int step) {
    int end = minLength;
    search: if (minLength < text.length()) {
      do {
        if (ticker.stringWidth(text.substring(0, end)) <= width
            && ticker.stringWidth(text.substring(0, end + 1)) > width)
          break search;
        end += step;
      } while (end != text.length());
      return end;
    }
    String lang = Platform.getInstance().getLanguage();
    // Outside these languages, the break moves back to just after the last space, so words stay
    // whole. When no space precedes the break, the line breaks at the width.
    if (!lang.equals("zh_CN") && !lang.equals("zh_TW")
        && !lang.equals("ja") && end < text.length()) {
      char space = ' ';
      int e = end;
      while (e > 0 && text.charAt(e) != space)
        e--;
      if (e > 0) end = e + 1;
    }
    return end;
  }
}
