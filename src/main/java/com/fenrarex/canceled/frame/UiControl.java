/*
 * Implements a stateful UI control that chooses one of several animation frames by its current
 * state, paints it, and dispatches a StateMessage whenever a state change swaps the frame. The
 * primary AnimationPlayer draws the current state's frame; the secondary draws slot 6 behind it,
 * so a state change resets only the primary. Mouse presses, enable and check changes move the
 * state, and refreshFrame moves the intro state 0 to 1 once its sequence ends. load reads
 * properties, then frame slots, then child controls from one DataInputStream, in that order. The
 * many add/remove methods turn a string flag into a handler built by the UiAddin factory and
 * cached per control in one Hashtable, then attach it to or detach it from the matching event
 * list.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.canceled.input.ButtonPoller;
import com.fenrarex.canceled.platform.Platform;
import com.fenrarex.canceled.animation.ActionCommand;
import com.fenrarex.canceled.animation.AnimationPack;
import com.fenrarex.canceled.animation.AnimationPlayer;
import com.fenrarex.canceled.animation.AnimationTrack;
import com.fenrarex.canceled.animation.Frame;
import com.fenrarex.canceled.animation.FrameSequence;
import com.fenrarex.canceled.engine.fx.EffectLayer;
import com.fenrarex.fx.engine.particle.Effect;
import com.fenrarex.fx.engine.particle.EffectTarget;
import com.fenrarex.gui.control.Control;
import com.fenrarex.gui.control.ControlListener;
import com.fenrarex.ui.event.FormListener;
import com.fenrarex.gui.control.FrameFlagListener;
import com.fenrarex.gui.control.InvalidateListener;
import com.fenrarex.gui.control.KeyListener;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.PaintEvent;
import com.fenrarex.ui.event.PaintListener;
import com.fenrarex.gui.control.RunnableHandler;
import com.fenrarex.ui.tips.TipCallback;
import com.fenrarex.ui.event.TouchListener;
import com.fenrarex.gui.core.Handler;
import com.fenrarex.core.geom.shape.Rect;
import com.fenrarex.transfer.graphics.Canvas;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.List;

public class UiControl extends Control implements EffectTarget, com.fenrarex.canceled.addin.ui.DialogClick, com.fenrarex.canceled.addin.ui.DialogTarget, com.fenrarex.canceled.core.frame.SlotControl {
   /**
    * One static key is shared by every instance: addStateHandler registers under it and
    * sendMessage dispatches under it, so registered handlers receive this class's state messages.
    */
   private static final Object ownerKey = new Object();
   /**
    * Half of the control's size, passed to the players as the drawing anchor; width 75 gives 75 >>
    * 1 = 37. Every width or height change recomputes it, overwriting a value from setHalfSizes.
    */
   private short halfWidth;
   private short halfHeight;
   private boolean persistent;
   /**
    * Index into frames; it starts at 0, the intro state that refreshFrame later moves to 1.
    */
   private byte currentState = 0;
   /**
    * A single message object is refilled and sent on every state change, so a handler that keeps
    * it will see later values.
    */
   private StateMessage stateMessage = new StateMessage();
   /**
    * Per-slot flag read in paintStateFrame: when true and the player has reached the end,
    * getLastFrame is called before drawing.
    */
   private boolean[] enabledFrames;
   private Frame[] frames;
   private EffectLayer effectLayer;
   private AnimationPlayer primaryRenderer;
   private AnimationPlayer secondaryRenderer;
   private AnimationPack frameSource;
   private UiAddin controlFactory;
   /**
    * Maps a flag string to one handler for every listener kind. A later lookup of another kind
    * under the same flag casts the cached object, which fails unless it also implements that kind.
    * Hashtable rejects null keys and values, so a null flag or a null factory result throws
    * NullPointerException everywhere except in lookupFormEvent.
    */
   protected Hashtable<String, Handler> cache;

   public UiControl() {
      this.initialize();
   }

   public UiControl(int x, int y, int width, int height) {
      super(x, y, width, height);
      this.initialize();
   }

   /**
    * Runs after the base constructor in both constructors. The cache must exist before any add or
    * remove call, and both players share the factory's animation pack.
    */
   private void initialize() {
      this.controlFactory = UiAddin.getInstance();
      this.cache = new Hashtable<>();
      this.frameSource = this.controlFactory.getAnimationPack();
      this.primaryRenderer = new AnimationPlayer(this.frameSource);
      this.secondaryRenderer = new AnimationPlayer(this.frameSource);
   }

   /**
    * No bounds or null check: this throws if frames has not been set or the index is outside the
    * array.
    */
   protected Frame getFrame(byte index) {
      return this.frames[index];
   }

   @Override
   public void dispose() {
      // Players, arrays and cache are released before the effect layer and the base. Once
      // primaryRenderer and frames are null, setState only stores the state and never touches the
      // nulled message.
      this.stateMessage = null;
      if (this.primaryRenderer != null) {
         this.primaryRenderer.dispose();
      }

      this.primaryRenderer = null;
      if (this.secondaryRenderer != null) {
         this.secondaryRenderer.dispose();
      }

      this.secondaryRenderer = null;
      this.frames = null;
      this.enabledFrames = null;
      if (this.cache != null) {
         this.cache.clear();
      }

      this.cache = null;
      if (this.effectLayer != null) {
         this.effectLayer.dispose();
      }

      super.dispose();
   }

   /**
    * Handlers are registered under the shared owner key. Frames must already be set, or the
    * frames[0] check throws.
    */
   public void addStateHandler(AbstractEventHandler handler) {
      this.getMessageDispatcher().register(ownerKey, handler);
      // With no intro frame in slot 0, the new handler is told at once of a 0 to 1 change.
      // currentState itself is not changed here.
      if (this.frames[0] == null) {
         this.stateMessage.setNewState((byte)1);
         this.stateMessage.setOldState((byte)0);
         this.sendMessage(this.stateMessage);
      }

   }

   protected void sendMessage(StateMessage message) {
      this.dispatchMessage(ownerKey, message);
   }

   @Override
   protected void applyWidth(int value) {
      // The half is taken from getWidth() after the base call, so it matches whatever width the
      // base stored rather than the raw argument.
      super.applyWidth(value);
      this.halfWidth = (short)(this.getWidth() >> 1);
   }

   @Override
   protected void applyHeight(int value) {
      super.applyHeight(value);
      this.halfHeight = (short)(this.getHeight() >> 1);
   }

   @Override
   public void setWidth(int value) {
      super.setWidth(value);
      this.halfWidth = (short)(this.getWidth() >> 1);
   }

   @Override
   public void setHeight(int value) {
      super.setHeight(value);
      this.halfHeight = (short)(this.getHeight() >> 1);
   }

   /**
    * true gives state 1 (3 for a checked control) and false gives state 4.
    */
   @Override
   public void setEnabled(boolean value) {
      // Enabling also sends a state message when the new state's frame differs from the current
      // one.
      super.setEnabled(value);
      this.setState(value ? (byte)(this.isChecked() ? 3 : 1) : 4);
   }

   /**
    * Sets the drawing anchor directly; the next width or height change recomputes and replaces it.
    */
   public void setHalfSizes(short width, short height) {
      this.halfWidth = width;
      this.halfHeight = height;
   }

   private EffectLayer getEffectLayer() {
      // Created lazily on the first playEffect or stopEffect; painting checks for null, so a
      // control with no effects skips effect drawing.
      if (this.effectLayer == null) {
         this.effectLayer = new EffectLayer();
      }

      return this.effectLayer;
   }

   public boolean playEffect(Effect effect, int x, int y, boolean loop, Effect.Listener listener) {
      // This control is passed as the effect target, and the result comes straight from the
      // layer's play call.
      return this.getEffectLayer().play(effect, this, x, y, loop, true, false, listener);
   }

   public void stopEffect(Effect effect) {
      this.getEffectLayer().stop(effect);
   }

   @Override
   protected void onPaint(PaintEvent e) {
      // Draws the background, then the slot 6 frame and the current state's frame, then the text.
      // When persistent is set, the text moves to the overlay pass instead.
      Canvas g = e.getGraphics();
      super.paintBackground(g);
      this.paintFrames(g);
      if (!this.persistent) {
         super.paintText(g);
      }

   }

   @Override
   protected void onPaintOverlay(PaintEvent e) {
      // Paint mode 2 skips the whole overlay, including persistent text and effects.
      if (this.getPaintMode() == 2) {
         return;
      }

      super.onPaintOverlay(e);
      // Persistent text is drawn after the base overlay and before effects, so effects paint over
      // it.
      if (this.persistent) {
         super.paintText(e.getGraphics());
      }

      if (this.effectLayer != null) {
         this.effectLayer.draw(e.getGraphics());
      }

   }

   @Override
   public void paintOverlay(PaintEvent e) {
      super.onPaintOverlay(e);
      Canvas g = e.getGraphics();
      if (this.persistent) {
         super.paintText(e.getGraphics());
      }

      if (this.effectLayer != null) {
         this.effectLayer.draw(g);
      }

   }

   // Slot 6 holds a frame drawn behind every state.
   protected void paintSpecial(Canvas g) {
      // Slot 6 uses the secondary player, which setState never resets, so its playback continues
      // across state changes. refreshFrame is not called for it.
      if (this.frames != null) {
         Frame frame = this.frames[6];
         if (frame != null) {
            if (frame instanceof FrameSequence) {
               this.paintStateFrame(g, this.secondaryRenderer, (FrameSequence)frame, 6);
            } else if (frame instanceof ActionCommand) {
               this.paintAnimation(g, this.secondaryRenderer, (ActionCommand)frame);
            }
         }
      }

   }

   protected void paintCurrent(Canvas g) {
      if (this.frames != null) {
         // The state index picks the slot; an empty slot draws nothing.
         this.paintFrame(g, this.frames[this.currentState]);
      }

   }

   protected void paintFrame(Canvas g, Frame frame) {
      // A frame that is neither a FrameSequence nor an ActionCommand is not drawn. The enabled
      // flag looked up is always the current state's, even when a subclass passes a different
      // frame.
      if (this.frames != null && frame != null) {
         if (frame instanceof FrameSequence) {
            this.paintStateFrame(g, this.primaryRenderer, (FrameSequence)frame, this.currentState);
            // refreshFrame runs after drawing, so an intro sequence shows its last frame before
            // the switch to state 1.
            this.refreshFrame(frame);
         } else if (frame instanceof ActionCommand) {
            this.paintAnimation(g, this.primaryRenderer, (ActionCommand)frame);
            this.refreshFrame(frame);
         }
      }

   }

   protected void paintFrames(Canvas g) {
      this.paintSpecial(g);
      this.paintCurrent(g);
   }

   @Override
   protected boolean handleMouseDown(MouseEvent e, int pointerId, Hashtable<Integer, Control> pressed) {
      // State 2 is entered only when the base accepted the press and the control is enabled.
      boolean accepted = super.handleMouseDown(e, pointerId, pressed);
      if (accepted && this.isEnabled()) {
         this.setState((byte)2);
      }

      return accepted;
   }

   @Override
   protected void handleMouseUp() {
      // A disabled control keeps state 4 on release; otherwise the check mark chooses between 3
      // and 1.
      if (this.isEnabled()) {
         if (this.isChecked()) {
            this.setState((byte)3);
         } else {
            this.setState((byte)1);
         }
      }

   }

   @Override
   protected boolean handleMouseEvent(MouseEvent e, int pointerId, int mx, int my, int dx, int dy, Hashtable<Integer, Control> pressed) {
      return super.handleMouseEvent(e, pointerId, mx, my, dx, dy, pressed);
   }

   @Override
   public void setChecked(boolean value) {
      // The state changes even when the control is disabled, so checking a disabled control moves
      // it from 4 to 3.
      super.setChecked(value);
      if (value) {
         this.setState((byte)3);
      } else {
         this.setState((byte)1);
      }

   }

   // State 0 plays once and then falls back to the normal state 1.
   private void refreshFrame(Frame frame) {
      // For a non-sequence frame, the else branch runs after its first draw, because
      // paintAnimation keeps no end-of-play position for these frames.
      switch(this.currentState) {
      case 0:
         if (frame != null && frame instanceof FrameSequence) {
            if (this.primaryRenderer.hasReachedEnd()) {
               this.setState((byte)1);
            }
         } else {
            this.setState((byte)1);
         }
         break;
      case 2:
         if (frame != null && frame instanceof FrameSequence) {
            this.primaryRenderer.hasReachedEnd();
         }
         break;
      default:
         break;
      }

   }

   private void paintStateFrame(Canvas g, AnimationPlayer renderer, FrameSequence frame, int stateIndex) {
      // update is called on every paint before drawing, then prepareFrame and drawCurrent with the
      // half sizes as anchor, the horizontal scale and the alpha.
      renderer.update(frame, null);
      if (this.enabledFrames[stateIndex]) {
         if (renderer.hasReachedEnd()) {
            renderer.getLastFrame(frame);
         }
      }

      this.prepareFrame(renderer, frame);
      renderer.drawCurrent(g, frame, this.halfWidth, this.halfHeight, false, this.getScaleX(), this.getAlpha());
   }

   private void paintAnimation(Canvas g, AnimationPlayer renderer, ActionCommand animation) {
      // Draws the command's frame directly, with no update or end check on the player.
      renderer.drawFrameOf(g, animation, this.halfWidth, this.halfHeight, false, this.getScaleX(), this.getAlpha());
   }

   // States: 1 normal, 2 pressed, 3 checked, 4 disabled.
   protected void setState(byte state) {
      // Frames are compared by reference, so states that share one frame object keep their
      // playback and send no message. Going from state 1 to 2 with distinct frames resets the
      // primary player and sends new 2, old 1. Handlers run while currentState still holds the old
      // value. An index outside the array throws.
      if (this.primaryRenderer != null && this.frames != null && this.frames[state] != this.frames[this.currentState]) {
         this.primaryRenderer.reset();
         this.stateMessage.setNewState(state);
         this.stateMessage.setOldState(this.currentState);
         this.sendMessage(this.stateMessage);
      }

      // Stored even when no message was sent, for example while frames is still null during load.
      this.currentState = state;
   }

   @Override
   public void resetAsc() {
      // The players are reset only when frames are loaded, but the base reset always runs.
      if (this.frames != null) {
         if (this.primaryRenderer != null) {
            this.primaryRenderer.reset();
         }

         if (this.secondaryRenderer != null) {
            this.secondaryRenderer.reset();
         }
      }

      super.resetAsc();
   }

   public void setFrames(Frame[] frames, boolean[] enabledFrames) throws Exception {
      // If either argument is null, the call is ignored and the previous arrays stay. The arrays
      // are kept by reference and their lengths are not checked; readFrames always passes seven.
      if (frames != null && enabledFrames != null) {
         this.frames = frames;
         this.enabledFrames = enabledFrames;
      }

   }

   public void setStateFrame(byte stateIndex, FrameSequence frame) {
      // Writes into the array given to setFrames, so the caller holding that array sees the change
      // too.
      this.frames[stateIndex] = frame;
   }

   @Override
   public Object clone() {
      // The no-arg constructor gives the copy its own factory lookup, players and an empty cache.
      // None of the cached handlers are copied here.
      UiControl control = new UiControl();
      control.copyFrom(this);
      return control;
   }

   @Override
   public void copyFrom(Control source) {
      // The source must be a UiControl, or this cast throws ClassCastException.
      UiControl control = (UiControl)source;
      super.copyFrom(control);
      this.persistent = control.persistent;
      // Fields are copied before the children are cloned; each child then builds its own arrays
      // through its own copyFrom.
      this.copyFields(control);
      this.cloneControls(control);
   }

   /**
    * New arrays hold the same frame objects, so setStateFrame on a copy leaves the source untouched. A
    * source array shorter than seven throws.
    */
   public void copyFields(UiControl control) {
      this.halfWidth = control.halfWidth;
      this.halfHeight = control.halfHeight;
      if (control.enabledFrames != null) {
         this.enabledFrames = new boolean[7];
         System.arraycopy(control.enabledFrames, 0, this.enabledFrames, 0, 7);
      }

      if (control.frames != null) {
         this.frames = new Frame[7];
         System.arraycopy(control.frames, 0, this.frames, 0, 7);
      }

   }

   public void cloneControls(UiControl source) {
      // Each child is cloned and must be a UiControl. The clones are appended after any children
      // this control already has.
      List<Control> list = source.getControls();
      if (list != null) {
         for (Control control : list) {
            this.addControl((UiControl)control.clone());
         }
      }

   }

   /**
    * The three reads must run in this order, matching the stream layout. It returns this so a
    * factory can load and add the control in one expression.
    */
   public UiControl load(DataInputStream stream) throws Exception {
      this.readProperties(stream);
      this.readFrames(stream);
      this.readChildren(this.controlFactory, stream);
      return this;
   }

   /**
    * The read order is the record layout; reading a field early or late shifts every value after
    * it.
    */
   protected void readProperties(DataInputStream stream) throws Exception {
      this.setName(stream.readUTF());
      this.setAnchor(stream.readInt());
      this.setLeft(stream.readShort());
      this.setTop(stream.readShort());
      this.applyWidth(stream.readShort());
      this.applyHeight(stream.readShort());
      // The four client values are written into the rectangle returned by getClientRectangle, and
      // applyClientRectangle is called only after all four are set.
      Rect clientRect = this.getClientRectangle();
      clientRect.x = stream.readShort();
      clientRect.y = stream.readShort();
      clientRect.width = stream.readShort();
      clientRect.height = stream.readShort();
      this.applyClientRectangle();
      this.setVisible(stream.readBoolean());
      this.setFocusable(stream.readBoolean());
      // Frames are still null at this point on a fresh control, so these state changes store the
      // state without sending a message. Enabled false followed by checked true goes to state 4
      // and then 3, because the check flag is applied last.
      boolean enabled = stream.readBoolean();
      // The overriding setters also switch the frame state, so they are only used for non-default values.
      if (enabled) {
         super.setEnabled(enabled);
      } else {
         this.setEnabled(enabled);
      }

      boolean checked = stream.readBoolean();
      if (!checked) {
         super.setChecked(checked);
      } else {
         this.setChecked(checked);
      }

      this.setDraggable(stream.readBoolean());
      this.setResponseClientRectangle(stream.readBoolean());
      this.setKeyMode(stream.readByte());
      // The key bytes are translated through ButtonPoller.toKeyCode, and bindKeys runs right after
      // they are set.
      this.setPrimaryKey(ButtonPoller.toKeyCode(stream.readByte()));
      this.setSecondaryKey(ButtonPoller.toKeyCode(stream.readByte()));
      this.bindKeys();
      this.setBorderColor(stream.readInt());
      this.setBackColor(stream.readInt());
      // skipped value
      stream.readInt();
      this.setForeBorderColor(stream.readInt());
      this.setForeColor(stream.readInt());
      this.setFontSize(stream.readByte());
      this.setFontType(stream.readByte());
      int textId = stream.readInt();
      // The stream holds a text id, which is resolved through the platform's text lookup.
      this.setText(Platform.getInstance().getText(textId));
      this.setTextAlign(stream.readShort());
      // Decides whether text paints in onPaint or in the overlay pass.
      this.persistent = stream.readBoolean();
      this.setDepth(stream.readShort());
   }

   // Forwards mouse presses and releases on this control as key events.
   public void bindKeys() {
      // -1 means no key. One listener maps mouse type 0 to keyPressed and type 1 to keyReleased.
      final int releaseKey = this.getReleaseKey();
      final int pressKey = this.getPressKey();
      if (releaseKey != -1 || pressKey != -1) {
         TouchListener listener = new TouchListener() {
            @Override
            public void handle(Object source, MouseEvent e) {
               switch(e.getMouseType()) {
               case 0:
                  Platform.getInstance().keyPressed(pressKey);
                  break;
               case 1:
                  Platform.getInstance().keyReleased(releaseKey);
                  break;
               default:
                  break;
               }

            }
         };
         // It is added to the disabled lists as well, so the keys fire while the control is
         // disabled. With only a release key set, the listener sits only on the up lists and the
         // press branch never runs. Each call adds another listener.
         if (releaseKey != -1) {
            this.addMouseUpListener(listener);
            this.addDisabledMouseUpListener(listener);
         }

         if (pressKey != -1) {
            this.addMouseDownListener(listener);
            this.addDisabledMouseDownListener(listener);
         }
      }

   }

   // One frame slot per control state.
   protected void readFrames(DataInputStream stream) throws Exception {
      // Each slot starts with a type byte. 0 leaves the slot empty. 1 reads a track index and a
      // child index; for example 1, 3, 0 gives tracks[3].getChildren()[0]. 2 reads one more frame
      // index into that child's frames. Any other type reads nothing more and leaves the slot
      // null. Out-of-range indexes throw.
      AnimationTrack[] tracks = this.frameSource.getTracks();
      Frame[] slots = new Frame[7];

      for(int i = 0; i < slots.length; ++i) {
         byte type = stream.readByte();
         short trackIndex;
         short childIndex;
         switch(type) {
         case 0:
            slots[i] = null;
            break;
         case 1:
            trackIndex = stream.readShort();
            childIndex = stream.readShort();
            slots[i] = tracks[trackIndex].getChildren()[childIndex];
            break;
         case 2:
            trackIndex = stream.readShort();
            childIndex = stream.readShort();
            short frameIndex = stream.readShort();
            slots[i] = tracks[trackIndex].getChildren()[childIndex].getFrames()[frameIndex];
            break;
         default:
            break;
         }
      }

      // Seven enabled flags follow the seven slots, one boolean each.
      boolean[] flags = new boolean[7];

      for(int i = 0; i < flags.length; ++i) {
         flags[i] = stream.readBoolean();
      }

      // Both arrays are non-null here, so this always replaces the previous frames.
      this.setFrames(slots, flags);
   }

   protected void readChildren(UiAddin creator, DataInputStream stream) throws Exception {
      // A count of zero or less adds no children. Each child is read through the factory, which
      // decides its concrete type.
      int count = stream.readInt();

      for(int i = 0; i < count; ++i) {
         this.addControl(creator.readControl(stream));
      }

   }

   @Override
   public Control getParentForm() {
      // A control without a parent form reports itself, so callers never get null.
      Control parent = super.getParentForm();
      return parent == null ? this : parent;
   }

   public void loadImage(String imageName, int aid, int fid, boolean dispose, String shareName) {
      // Both loaders hand the work to the factory with this control as the target.
      this.controlFactory.loadImageInto(imageName, this, aid, fid, dispose, shareName);
   }

   public void loadData(String dataName) {
      this.controlFactory.loadDataInto(dataName, this);
   }

   public void addFrameFlagChecked(short frame, String flag) {
      // The listener is built by the factory's createMovie on the first use of a flag and cached;
      // later calls with the same flag reuse it.
      FrameFlagListener listener = this.lookupFrameFlag(flag);
      this.addFrameFlag(frame, listener);
   }

   public void addFrameFlagChecked(FrameSequence sequence, short frame, String flag) {
      FrameFlagListener listener = this.lookupFrameFlag(flag);
      this.addSequenceFrameFlag(sequence, frame, listener);
   }

   public void removeFrameFlagChecked(String flag) {
      // The listener is removed from the cache first, so a second remove with the same flag finds
      // nothing and does nothing.
      FrameFlagListener listener = this.takeFrameFlag(flag);
      if (listener != null) {
         this.removeFrameFlag(listener);
      }

   }

   public void addPathMove(int x, int y, String flag) {
      // A null flag gives no listener; lookupFormEvent would also return null for it.
      FormListener listener = flag != null ? this.lookupFormEvent(flag) : null;
      this.startPathMove(x, y, listener);
   }

   public void removePathMove() {
      this.stopPathMove();
   }

   public void addLinearMove(int velocityX, int velocityY, int duration, String flag) {
      FormListener listener = flag != null ? this.lookupFormEvent(flag) : null;
      this.startLinearMove(velocityX, velocityY, duration, listener);
   }

   public void removeLinearMove() {
      this.stopLinearMove();
   }

   public void setUIPainterLoopCount(TipCallback painter, int loops, boolean noDelay, String flag) {
      // The flag goes straight to lookupFormEvent, which returns null for a null flag, so the loop
      // count is set with no listener.
      FormListener listener = this.lookupFormEvent(flag);
      this.setPainterLoopCount(painter, loops, noDelay, listener);
   }

   public void setUIActionLoopCount(FrameSequence pattern, int loops, boolean noDelay, String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.setActionLoopCount(pattern, loops, noDelay, listener);
   }

   public void addTimer(int interval, String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.startTimer(interval, listener);
   }

   public void removeTimer(String flag) {
      // Removing drops the cache entry, so a later addTimer with the same flag gets a new handler
      // from the factory.
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.stopTimer(listener);
      }

   }

   public void addScale(int fromWidth, int fromHeight, int toWidth, int toHeight, int duration, String flag) {
      FormListener listener = flag != null ? this.lookupFormEvent(flag) : null;
      this.startScale(fromWidth, fromHeight, toWidth, toHeight, duration, listener);
   }

   public void addActionScale(int fromScaleX, int fromScaleY, int toScaleX, int toScaleY, int duration, String flag, boolean easeInOut) {
      FormListener listener = flag != null ? this.lookupFormEvent(flag) : null;
      this.startActionScale(fromScaleX, fromScaleY, toScaleX, toScaleY, duration, listener, easeInOut);
   }

   public void addAlpha(int from, int to, int duration, boolean easeInOut, String flag) {
      FormListener listener = flag != null ? this.lookupFormEvent(flag) : null;
      this.startAlpha(from, to, duration, easeInOut, listener);
   }

   public void addTextAlpha(int from, int to, int duration, boolean easeInOut, String flag) {
      FormListener listener = flag != null ? this.lookupFormEvent(flag) : null;
      this.startTextAlpha(from, to, duration, easeInOut, listener);
   }

   public void addActivated(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addActivatedListener(listener);
   }

   public void removeActivated(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeActivatedListener(listener);
      }

   }

   public void addPaint(String flag) {
      // Built by the factory's createTimer and cast to PaintListener.
      PaintListener paint = this.lookupPaint(flag);
      this.addPaintListener(paint);
   }

   public void addPaint(Object source, String flag) {
      // The source is used only when the flag is not yet cached; otherwise the existing listener
      // is returned unchanged.
      PaintListener paint = this.lookupPaintFor(source, flag);
      this.addPaintListener(paint);
   }

   public void removePaint(String flag) {
      PaintListener paint = this.takePaint(flag);
      if (paint != null) {
         this.removePaintListener(paint);
      }

   }

   public void addRunnable(String flag, int interval) {
      // The interval is used only when the handler is first created; a later call with the same
      // flag reuses the cached handler with its first interval.
      RunnableHandler runnable = this.lookupRunnable(flag, interval);
      this.addRunnableHandler(runnable);
   }

   public void addRunnable(Object source, String flag, int interval) {
      RunnableHandler runnable = this.lookupRunnableFor(source, flag, interval);
      this.addRunnableHandler(runnable);
   }

   public void removeRunnable(String flag) {
      RunnableHandler runnable = this.takeRunnable(flag);
      if (runnable != null) {
         this.removeRunnableHandler(runnable);
      }

   }

   public void addInvalidated(String flag) {
      // The lookup is done inline: the factory's createCanvas builds the handler, which is then
      // cast to InvalidateListener.
      Handler listener = this.cache.get(flag);
      if (listener == null) {
         listener = this.controlFactory.createCanvas(flag);
         this.cache.put(flag, listener);
      }

      this.addInvalidatedListener((InvalidateListener)listener);
   }

   public void removeInvalidated(String flag) {
      InvalidateListener listener = (InvalidateListener)this.cache.remove(flag);
      if (listener != null) {
         this.removeInvalidatedListener(listener);
      }

   }

   public void addParentChanged(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addParentChangedListener(listener);
   }

   public void removeParentChanged(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeParentChangedListener(listener);
      }

   }

   public void addGotFocus(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addGotFocusListener(listener);
   }

   public void removeGotFocus(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeGotFocusListener(listener);
      }

   }

   public void addLoseFocus(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addLoseFocusListener(listener);
   }

   public void removeLoseFocus(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeLoseFocusListener(listener);
      }

   }

   public void addLoad(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addLoadListener(listener);
   }

   public void removeLoad(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeLoadListener(listener);
      }

   }

   public void addMove(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addMoveListener(listener);
   }

   public void removeMove(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeMoveListener(listener);
      }

   }

   public void addLocationChanged(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addLocationChangedListener(listener);
   }

   public void removeLocationChanged(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeLocationChangedListener(listener);
      }

   }

   public void addSizeChanged(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addSizeChangedListener(listener);
   }

   public void removeSizeChanged(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeSizeChangedListener(listener);
      }

   }

   public void addResize(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addResizeListener(listener);
   }

   public void removeResize(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeResizeListener(listener);
      }

   }

   public void addBackColorChanged(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addBackColorChangedListener(listener);
   }

   public void removeBackColorChanged(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeBackColorChangedListener(listener);
      }

   }

   public void addKeyUp(String flag) {
      KeyListener listener = this.lookupKeyEvent(flag);
      this.addKeyUpListener(listener);
   }

   public void removeKeyUp(String flag) {
      KeyListener listener = this.takeKeyEvent(flag);
      // There is no null check here, so an uncached flag passes null on to removeKeyUpListener.
      this.removeKeyUpListener(listener);
   }

   public void addKeyDown(String flag) {
      KeyListener listener = this.lookupKeyEvent(flag);
      this.addKeyDownListener(listener);
   }

   public void removeKeyDown(String flag) {
      KeyListener listener = this.takeKeyEvent(flag);
      this.removeKeyDownListener(listener);
   }

   public void addMouseUpDown(String flag) {
      // The second lookup hits the cache, so one listener object is registered for both up and
      // down.
      this.addMouseUp(flag);
      this.addMouseDown(flag);
   }

   public void addMouseUpDown(String flag, boolean recursively) {
      this.addMouseUpDown(flag);
      // Children are cast to UiControl and each recurses in turn. Each child uses its own cache,
      // so the factory builds a separate handler per control.
      if (recursively && this.isContainer()) {
         List<Control> children = this.getControls();
         for (Control control : children) {
            UiControl uiControl = (UiControl)control;
            uiControl.addMouseUpDown(flag, recursively);
         }
      }

   }

   public void addMouseUpDownMove(String flag) {
      this.addMouseUpDown(flag);
      this.addMouseMove(flag);
   }

   public void addMouseUpDownMove(String flag, boolean recursively) {
      this.addMouseUpDownMove(flag);
      if (recursively && this.isContainer()) {
         List<Control> children = this.getControls();
         for (Control control : children) {
            UiControl uiControl = (UiControl)control;
            uiControl.addMouseUpDownMove(flag, recursively);
         }
      }

   }

   public void addMouseUp(String flag) {
      TouchListener listener = this.lookupMouseEvent(flag);
      this.addMouseUpListener(listener);
   }

   public void addMouseUp(String flag, boolean recursively) {
      this.addMouseUp(flag);
      if (recursively && this.isContainer()) {
         List<Control> children = this.getControls();
         for (Control control : children) {
            UiControl uiControl = (UiControl)control;
            uiControl.addMouseUp(flag, recursively);
         }
      }

   }

   public void addMouseUp(Object source, String flag) {
      TouchListener listener = this.lookupMouseEventFor(source, flag);
      this.addMouseUpListener(listener);
   }

   public void removeMouseUp(String flag) {
      // takeMouseEvent keeps the cache entry, so a later addMouseUp with this flag reattaches the
      // same listener.
      TouchListener listener = this.takeMouseEvent(flag);
      this.removeMouseUpListener(listener);
   }

   public void removeMouseUp(String flag, boolean recursively) {
      this.removeMouseUp(flag);
      if (recursively && this.isContainer()) {
         List<Control> children = this.getControls();
         for (Control control : children) {
            UiControl uiControl = (UiControl)control;
            uiControl.removeMouseUp(flag, recursively);
         }
      }

   }

   public void addMouseDown(String flag) {
      TouchListener listener = this.lookupMouseEvent(flag);
      this.addMouseDownListener(listener);
   }

   public void addMouseDown(String flag, boolean recursively) {
      this.addMouseDown(flag);
      if (recursively && this.isContainer()) {
         List<Control> children = this.getControls();
         for (Control control : children) {
            UiControl uiControl = (UiControl)control;
            uiControl.addMouseDown(flag, recursively);
         }
      }

   }

   public void addMouseDown(Object source, String flag) {
      TouchListener listener = this.lookupMouseEventFor(source, flag);
      this.addMouseDownListener(listener);
   }

   public void removeMouseDown(String flag) {
      TouchListener listener = this.takeMouseEvent(flag);
      this.removeMouseDownListener(listener);
   }

   public void removeMouseDown(String flag, boolean recursively) {
      this.removeMouseDown(flag);
      if (recursively && this.isContainer()) {
         List<Control> children = this.getControls();
         for (Control control : children) {
            UiControl uiControl = (UiControl)control;
            uiControl.removeMouseDown(flag, recursively);
         }
      }

   }

   public void addMouseMove(String flag) {
      TouchListener listener = this.lookupMouseEvent(flag);
      this.addMouseMoveListener(listener);
   }

   public void addMouseMove(String flag, boolean recursively) {
      this.addMouseMove(flag);
      if (recursively && this.isContainer()) {
         List<Control> children = this.getControls();
         for (Control control : children) {
            UiControl uiControl = (UiControl)control;
            uiControl.addMouseMove(flag, recursively);
         }
      }

   }

   public void addMouseMove(Object source, String flag) {
      TouchListener listener = this.lookupMouseEventFor(source, flag);
      this.addMouseMoveListener(listener);
   }

   public void removeMouseMove(String flag) {
      TouchListener listener = this.takeMouseEvent(flag);
      this.removeMouseMoveListener(listener);
   }

   public void removeMouseMove(String flag, boolean recursively) {
      this.removeMouseMove(flag);
      if (recursively && this.isContainer()) {
         List<Control> children = this.getControls();
         for (Control control : children) {
            UiControl uiControl = (UiControl)control;
            uiControl.removeMouseMove(flag, recursively);
         }
      }

   }

   public void addDisabledMouseUpDown(String flag) {
      // These fill the disabled-state mouse lists, which are separate from the enabled ones.
      this.addDisabledMouseUp(flag);
      this.addDisabledMouseDown(flag);
   }

   public void addDisabledMouseUpDownMove(String flag) {
      this.addDisabledMouseUpDown(flag);
      this.addDisabledMouseMove(flag);
   }

   public void addDisabledMouseUp(String flag) {
      TouchListener listener = this.lookupMouseEvent(flag);
      this.addDisabledMouseUpListener(listener);
   }

   public void removeDisabledMouseUp(String flag) {
      TouchListener listener = this.takeMouseEvent(flag);
      this.removeDisabledMouseUpListener(listener);
   }

   public void addDisabledMouseDown(String flag) {
      TouchListener listener = this.lookupMouseEvent(flag);
      this.addDisabledMouseDownListener(listener);
   }

   public void removeDisabledMouseDown(String flag) {
      TouchListener listener = this.takeMouseEvent(flag);
      this.removeDisabledMouseDownListener(listener);
   }

   public void addDisabledMouseMove(String flag) {
      TouchListener listener = this.lookupMouseEvent(flag);
      this.addDisabledMouseMoveListener(listener);
   }

   public void removeDisabledMouseMove(String flag) {
      TouchListener listener = this.takeMouseEvent(flag);
      this.removeDisabledMouseMoveListener(listener);
   }

   public void addVisibleChanged(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addVisibleChangedListener(listener);
   }

   public void removeVisibleChanged(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeVisibleChangedListener(listener);
      }

   }

   public void addEnabledChanged(String flag) {
      FormListener listener = this.lookupFormEvent(flag);
      this.addEnabledChangedListener(listener);
   }

   public void removeEnabledChanged(String flag) {
      FormListener listener = this.takeFormEvent(flag);
      if (listener != null) {
         this.removeEnabledChangedListener(listener);
      }

   }

   public void addControlAdded(String flag) {
      // Built by the factory's createGroup and cast to ControlListener.
      ControlListener addedListener = this.lookupControlEvent(flag);
      this.addControlAddedListener(addedListener);
   }

   public void removeControlAdded(String flag) {
      ControlListener addedListener = this.takeControlEvent(flag);
      if (addedListener != null) {
         this.removeControlAddedListener(addedListener);
      }

   }

   public void addControlRemoved(String flag) {
      ControlListener removedListener = this.lookupControlEvent(flag);
      this.addControlRemovedListener(removedListener);
   }

   public void removeControlRemoved(String flag) {
      ControlListener removedListener = this.takeControlEvent(flag);
      if (removedListener != null) {
         this.removeControlRemovedListener(removedListener);
      }

   }

   protected FormListener lookupFormEvent(String flag) {
      // A null flag returns null before the cache is touched, because Hashtable.get(null) would
      // throw NullPointerException.
      if (flag != null) {
         Handler listener = this.cache.get(flag);
         if (listener == null) {
            listener = this.controlFactory.createEventListener(flag);
            this.cache.put(flag, listener);
         }

         return (FormListener)listener;
      } else {
         return null;
      }
   }

   protected FormListener takeFormEvent(String flag) {
      // Unlike takeMouseEvent, this drops the entry, and it returns null when the flag was never
      // cached.
      return (FormListener)this.cache.remove(flag);
   }

   protected AbstractLoadHandler lookupLoad(String flag) {
      // Built by the factory's createImage on first use and cast to AbstractLoadHandler.
      Handler listener = this.cache.get(flag);
      if (listener == null) {
         listener = this.controlFactory.createImage(flag);
         this.cache.put(flag, listener);
      }

      return (AbstractLoadHandler)listener;
   }

   private FrameFlagListener lookupFrameFlag(String flag) {
      Handler listener = this.cache.get(flag);
      if (listener == null) {
         listener = this.controlFactory.createMovie(flag);
         this.cache.put(flag, listener);
      }

      return (FrameFlagListener)listener;
   }

   private FrameFlagListener takeFrameFlag(String flag) {
      return (FrameFlagListener)this.cache.remove(flag);
   }

   private PaintListener lookupPaint(String flag) {
      Handler paint = this.cache.get(flag);
      if (paint == null) {
         paint = this.controlFactory.createTimer(flag);
         this.cache.put(flag, paint);
      }

      return (PaintListener)paint;
   }

   private PaintListener lookupPaintFor(Object source, String flag) {
      Handler paint = this.cache.get(flag);
      if (paint == null) {
         paint = this.controlFactory.createTimerFor(source, flag);
         this.cache.put(flag, paint);
      }

      return (PaintListener)paint;
   }

   private PaintListener takePaint(String flag) {
      return (PaintListener)this.cache.remove(flag);
   }

   private RunnableHandler lookupRunnable(String flag, int interval) {
      Handler runnable = this.cache.get(flag);
      if (runnable == null) {
         runnable = this.controlFactory.createSlider(flag, interval);
         this.cache.put(flag, runnable);
      }

      return (RunnableHandler)runnable;
   }

   private RunnableHandler lookupRunnableFor(Object source, String flag, int interval) {
      Handler runnable = this.cache.get(flag);
      if (runnable == null) {
         runnable = this.controlFactory.createSliderFor(source, flag, interval);
         this.cache.put(flag, runnable);
      }

      return (RunnableHandler)runnable;
   }

   private RunnableHandler takeRunnable(String flag) {
      return (RunnableHandler)this.cache.remove(flag);
   }

   private KeyListener lookupKeyEvent(String flag) {
      Handler listener = this.cache.get(flag);
      if (listener == null) {
         listener = this.controlFactory.createTextField(flag);
         this.cache.put(flag, listener);
      }

      return (KeyListener)listener;
   }

   private KeyListener takeKeyEvent(String flag) {
      return (KeyListener)this.cache.remove(flag);
   }

   private TouchListener lookupMouseEventFor(Object source, String flag) {
      Handler listener = this.cache.get(flag);
      if (listener == null) {
         listener = this.controlFactory.createButtonFor(source, flag);
         this.cache.put(flag, listener);
      }

      return (TouchListener)listener;
   }

   private TouchListener lookupMouseEvent(String flag) {
      Handler listener = this.cache.get(flag);
      if (listener == null) {
         listener = this.controlFactory.createButton(flag);
         this.cache.put(flag, listener);
      }

      return (TouchListener)listener;
   }

   /**
    * Keeps the cached listener, so a listener added for several mouse events under one flag can be
    * removed from each of them.
    */
   private TouchListener takeMouseEvent(String flag) {
      // With cache.get in place of remove, a removal followed by an add under the same flag
      // reattaches the original listener.
      return (TouchListener)this.cache.get(flag);
   }

   private ControlListener lookupControlEvent(String flag) {
      Handler listener = this.cache.get(flag);
      if (listener == null) {
         listener = this.controlFactory.createGroup(flag);
         this.cache.put(flag, listener);
      }

      return (ControlListener)listener;
   }

   private ControlListener takeControlEvent(String flag) {
      return (ControlListener)this.cache.remove(flag);
   }

   @Override
   public short getEffectX() {
      return 0;
   }

   @Override
   public short getEffectY() {
      return 0;
   }

   @Override
   public short getEffectWidth() {
      return 0;
   }

   @Override
   public short getEffectHeight() {
      return 0;
   }
}
