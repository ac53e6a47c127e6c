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

/**
 * A control whose look comes from seven frame slots indexed by state, with slot 6 drawn behind
 * every state. Handlers are created by name through the addin and kept in one cache shared by
 * every handler kind.
 */
public class UiControl extends Control implements EffectTarget, com.fenrarex.canceled.addin.ui.DialogClick, com.fenrarex.canceled.addin.ui.DialogTarget, com.fenrarex.canceled.core.frame.SlotControl {
   /**
    * A single key shared by all instances, used both to register state handlers and to dispatch
    * state messages.
    */
   private static final Object ownerKey = new Object();
   private short halfWidth;
   private short halfHeight;
   private boolean persistent;
   /**
    * Starts in state 0, which refreshFrame moves to state 1 once its sequence has played.
    */
   private byte currentState = 0;
   /**
    * Reused for every state change, so a handler that keeps it sees its fields overwritten by the
    * next change.
    */
   private StateMessage stateMessage = new StateMessage();
   private boolean[] enabledFrames;
   /**
    * Always seven slots when filled by readFrames or copyFields; indexed by currentState, plus
    * slot 6.
    */
   private Frame[] frames;
   private EffectLayer effectLayer;
   private AnimationPlayer primaryRenderer;
   private AnimationPlayer secondaryRenderer;
   private AnimationPack frameSource;
   private UiAddin controlFactory;
   /**
    * Maps a flag name to one handler object whatever its kind. A flag reused for a different kind
    * returns the earlier object, and the cast in the lookup fails with ClassCastException.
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
    * Both constructors run this, so cache and both players exist before any paint, load or handler
    * call.
    */
   private void initialize() {
      this.controlFactory = UiAddin.getInstance();
      this.cache = new Hashtable<>();
      this.frameSource = this.controlFactory.getAnimationPack();
      this.primaryRenderer = new AnimationPlayer(this.frameSource);
      this.secondaryRenderer = new AnimationPlayer(this.frameSource);
   }

   /**
    * Throws if frames has not been set yet, or if index is outside 0..6.
    */
   protected Frame getFrame(byte index) {
      return this.frames[index];
   }

   /**
    * With primaryRenderer and frames nulled, a later setState only stores the state and sends no
    * message.
    */
   @Override
   public void dispose() {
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
    * Requires frames to be set first. With slot 0 empty, paintFrame never calls refreshFrame for
    * state 0, so the 0 to 1 transition is sent here instead.
    */
   public void addStateHandler(AbstractEventHandler message) {
      this.getMessageDispatcher().register(ownerKey, message);
      if (this.frames[0] == null) {
         this.stateMessage.setNewState((byte)1);
         this.stateMessage.setOldState((byte)0);
         this.sendMessage(this.stateMessage);
      }

   }

   protected void sendMessage(StateMessage message) {
      this.dispatchMessage(ownerKey, message);
   }

   /**
    * Half sizes are the draw offsets for frames; for example, width 101 gives 50. They are
    * truncated to short.
    */
   @Override
   protected void applyWidth(int value) {
      super.applyWidth(value);
      this.halfWidth = (short)(this.getWidth() >> 1);
   }

   @Override
   protected void applyHeight(int value) {
      super.applyHeight(value);
      this.halfHeight = (short)(this.getHeight() >> 1);
   }

   /**
    * Recomputed here as well as in applyWidth, so both ways of resizing keep halfWidth in step.
    */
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
      super.setEnabled(value);
      this.setState(value ? (byte)(this.isChecked() ? 3 : 1) : 4);
   }

   /**
    * Overrides the derived values until the next width or height change recomputes them.
    */
   public void setHalfSizes(short width, short height) {
      this.halfWidth = width;
      this.halfHeight = height;
   }

   /**
    * Created on first use, so stopEffect on a control with no effects still allocates a layer.
    */
   private EffectLayer getEffectLayer() {
      if (this.effectLayer == null) {
         this.effectLayer = new EffectLayer();
      }

      return this.effectLayer;
   }

   /**
    * The layer receives this control as target, whose effect bounds below are all 0.
    */
   public boolean playEffect(Effect texture, int stateX, int stateY, boolean loop, Effect.Listener parameter) {
      return this.getEffectLayer().play(texture, this, stateX, stateY, loop, true, false, parameter);
   }

   public void stopEffect(Effect texture) {
      this.getEffectLayer().stop(texture);
   }

   /**
    * Persistent text is left out here and drawn in the overlay pass instead, above everything that
    * pass draws.
    */
   @Override
   protected void onPaint(PaintEvent canvas) {
      Canvas state = canvas.getGraphics();
      super.paintBackground(state);
      this.paintFrames(state);
      if (!this.persistent) {
         super.paintText(state);
      }

   }

   @Override
   protected void onPaintOverlay(PaintEvent canvas) {
      // Paint mode 2 skips the whole overlay, including persistent text and effects.
      if (this.getPaintMode() == 2) {
         return;
      }

      super.onPaintOverlay(canvas);
      if (this.persistent) {
         super.paintText(canvas.getGraphics());
      }

      if (this.effectLayer != null) {
         this.effectLayer.draw(canvas.getGraphics());
      }

   }

   @Override
   public void paintOverlay(PaintEvent canvas) {
      super.onPaintOverlay(canvas);
      Canvas state = canvas.getGraphics();
      if (this.persistent) {
         super.paintText(canvas.getGraphics());
      }

      if (this.effectLayer != null) {
         this.effectLayer.draw(state);
      }

   }

   // Slot 6 holds a frame drawn behind every state.
   protected void paintSpecial(Canvas state) {
      // Uses the secondary player, so the reset that setState applies to the primary player does
      // not restart this background. Slot 6 never goes through refreshFrame, so it cannot change
      // state.
      if (this.frames != null) {
         Frame frame = this.frames[6];
         if (frame != null) {
            if (frame instanceof FrameSequence) {
               FrameSequence stateFrame = (FrameSequence)frame;
               this.paintStateFrame(state, this.secondaryRenderer, stateFrame, 6);
            } else if (frame instanceof ActionCommand) {
               ActionCommand animation = (ActionCommand)frame;
               this.paintAnimation(state, this.secondaryRenderer, animation);
            }
         }
      }

   }

   protected void paintCurrent(Canvas state) {
      if (this.frames != null) {
         this.paintFrame(state, this.frames[this.currentState]);
      }

   }

   /**
    * The frame's own slot is not looked up: paintStateFrame always receives currentState as the
    * slot for enabledFrames.
    */
   protected void paintFrame(Canvas state, Frame frame) {
      if (this.frames != null && frame != null) {
         if (frame instanceof FrameSequence) {
            FrameSequence stateFrame = (FrameSequence)frame;
            this.paintStateFrame(state, this.primaryRenderer, stateFrame, this.currentState);
            this.refreshFrame(stateFrame);
         } else if (frame instanceof ActionCommand) {
            ActionCommand animation = (ActionCommand)frame;
            this.paintAnimation(state, this.primaryRenderer, animation);
            this.refreshFrame(animation);
         }
      }

   }

   /**
    * Background slot first so the current state is drawn on top of it.
    */
   protected void paintFrames(Canvas state) {
      this.paintSpecial(state);
      this.paintCurrent(state);
   }

   @Override
   protected boolean handleMouseDown(MouseEvent eventargs, int index, Hashtable<Integer, Control> table) {
      // Shows pressed only when the base class accepted the press and the control is enabled.
      boolean accepted = super.handleMouseDown(eventargs, index, table);
      if (accepted && this.isEnabled()) {
         this.setState((byte)2);
      }

      return accepted;
   }

   @Override
   protected void handleMouseUp() {
      // Returns to checked or normal depending on isChecked; a disabled control keeps state 4.
      if (this.isEnabled()) {
         if (this.isChecked()) {
            this.setState((byte)3);
         } else {
            this.setState((byte)1);
         }
      }

   }

   @Override
   protected boolean handleMouseEvent(MouseEvent eventargs, int x, int y, int stateX, int stateY, int keyModifiers, Hashtable<Integer, Control> stack) {
      return super.handleMouseEvent(eventargs, x, y, stateX, stateY, keyModifiers, stack);
   }

   @Override
   public void setChecked(boolean value) {
      super.setChecked(value);
      if (value) {
         this.setState((byte)3);
      } else {
         this.setState((byte)1);
      }

   }

   // State 0 plays once and then falls back to the normal state 1.
   private void refreshFrame(Frame frame) {
      switch(this.currentState) {
      case 0:
         if (frame != null && frame instanceof FrameSequence) {
            boolean isEnd = this.primaryRenderer.hasReachedEnd();
            if (isEnd) {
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

   private void paintStateFrame(Canvas state, AnimationPlayer renderer, FrameSequence frame, int stateIndex) {
      // Update runs before the end check so the check sees this paint's progress.
      renderer.update(frame, null);
      // Only when the flag for this slot is set is getLastFrame called on a sequence that has
      // reached its end.
      if (this.enabledFrames[stateIndex]) {
         boolean isEnd = renderer.hasReachedEnd();
         if (isEnd) {
            renderer.getLastFrame(frame);
         }
      }

      this.prepareFrame(renderer, frame);
      renderer.drawCurrent(state, frame, this.halfWidth, this.halfHeight, false, this.getScaleX(), this.getAlpha());
   }

   private void paintAnimation(Canvas state, AnimationPlayer renderer, ActionCommand animation) {
      renderer.drawFrameOf(state, animation, this.halfWidth, this.halfHeight, false, this.getScaleX(), this.getAlpha());
   }

   // States: 1 normal, 2 pressed, 3 checked, 4 disabled.
   protected void setState(byte state) {
      // Compares frame objects, not state numbers. Two states sharing one frame keep the animation
      // running and send no message. State must be 0..6 or the index throws.
      if (this.primaryRenderer != null && this.frames != null && this.frames[state] != this.frames[this.currentState]) {
         this.primaryRenderer.reset();
         this.stateMessage.setNewState(state);
         this.stateMessage.setOldState(this.currentState);
         this.sendMessage(this.stateMessage);
      }

      // Stored even when no message was sent, including after dispose.
      this.currentState = state;
   }

   @Override
   public void resetAsc() {
      // Without loaded frames there is nothing playing, so the players are left as they are.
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

   public void setFrames(Frame[] images, boolean[] changes) throws Exception {
      // A null in either argument keeps the previous arrays. Lengths are not checked, while
      // copyFields later copies seven entries. Both arrays are kept by reference, not copied.
      if (images != null && changes != null) {
         this.frames = images;
         this.enabledFrames = changes;
      }

   }

   public void setTheme(byte stateIndex, FrameSequence frames) {
      // No reset and no message; the new frame shows on the next paint of that state.
      this.frames[stateIndex] = frames;
   }

   @Override
   public Object clone() {
      UiControl control = new UiControl();
      control.copyFrom(this);
      return control;
   }

   @Override
   public void copyFrom(Control source) {
      UiControl control = (UiControl)source;
      super.copyFrom(control);
      this.persistent = control.persistent;
      this.copyFields(control);
      this.cloneControls(control);
   }

   /**
    * New arrays hold the same frame objects, so setTheme on a copy leaves the source untouched. A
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

   /**
    * Every child must be a UiControl. Clones are appended after any children already present.
    */
   public void cloneControls(UiControl source) {
      List<Control> list = source.getControls();
      if (list != null) {
         for (Control control : list) {
            this.addControl((UiControl)control.clone());
         }
      }

   }

   /**
    * Properties, frames and children must be read in this order, matching the stream layout.
    */
   public UiControl load(DataInputStream stream) throws Exception {
      this.readProperties(stream);
      this.readFrames(stream);
      this.readChildren(this.controlFactory, stream);
      return this;
   }

   /**
    * The read order is fixed by the stream format; moving or dropping one read misaligns every
    * field after it. Sizes and positions are 16-bit, so -32768..32767.
    */
   protected void readProperties(DataInputStream stream) throws Exception {
      this.setName(stream.readUTF());
      this.setAnchor(stream.readInt());
      short tx = stream.readShort();
      this.setLeft(tx);
      short ty = stream.readShort();
      this.setTop(ty);
      tx = stream.readShort();
      // applyWidth and applyHeight also refresh the half sizes used as draw offsets.
      this.applyWidth(tx);
      ty = stream.readShort();
      this.applyHeight(ty);
      Rect clientRect = this.getClientRectangle();
      // The rectangle returned is written in place, then applied in one step.
      clientRect.x = stream.readShort();
      clientRect.y = stream.readShort();
      clientRect.width = stream.readShort();
      clientRect.height = stream.readShort();
      this.applyClientRectangle();
      boolean flag = stream.readBoolean();
      this.setVisible(flag);
      flag = stream.readBoolean();
      this.setFocusable(flag);
      flag = stream.readBoolean();
      // The overriding setters also switch the frame state, so they are only used for non-default values.
      if (flag) {
         super.setEnabled(flag);
      } else {
         this.setEnabled(flag);
      }

      flag = stream.readBoolean();
      if (!flag) {
         super.setChecked(flag);
      } else {
         this.setChecked(flag);
      }

      flag = stream.readBoolean();
      this.setDraggable(flag);
      flag = stream.readBoolean();
      this.setResponseClientRectangle(flag);
      byte keyIndex = stream.readByte();
      this.setKeyMode(keyIndex);
      keyIndex = stream.readByte();
      // Stored key bytes go through ButtonPoller.toKeyCode before use.
      this.setPrimaryKey(ButtonPoller.toKeyCode(keyIndex));
      keyIndex = stream.readByte();
      this.setSecondaryKey(ButtonPoller.toKeyCode(keyIndex));
      // Runs after the key fields have been set from the stream.
      this.bindKeys();
      int color = stream.readInt();
      this.setBorderColor(color);
      color = stream.readInt();
      this.setBackColor(color);
      // skipped value
      stream.readInt();
      color = stream.readInt();
      this.setForeBorderColor(color);
      color = stream.readInt();
      this.setForeColor(color);
      keyIndex = stream.readByte();
      this.setFontSize(keyIndex);
      keyIndex = stream.readByte();
      this.setFontType(keyIndex);
      int codeKey = stream.readInt();
      // The text is stored as a numeric key into the platform's text table.
      String keyText = Platform.getInstance().getText(codeKey);
      this.setText(keyText);
      tx = stream.readShort();
      this.setTextAlign(tx);
      flag = stream.readBoolean();
      this.persistent = flag;
      ty = stream.readShort();
      this.setDepth(ty);
   }

   // Forwards mouse presses and releases on this control as key events.
   public void bindKeys() {
      final int releaseKey = this.getReleaseKey();
      final int pressKey = this.getPressKey();
      // -1 means no key for that direction. With both at -1, no listener is added.
      if (releaseKey != -1 || pressKey != -1) {
         TouchListener mouseEvent = new TouchListener() {
            @Override
            public void handle(Object source, MouseEvent keyEvent) {
               // Mouse type 0 is a press and 1 is a release; other types are ignored.
               switch(keyEvent.getMouseType()) {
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
         if (releaseKey != -1) {
            this.addMouseUpListener(mouseEvent);
            // Also registered for the disabled case, so the keys still fire while the control is
            // disabled.
            this.addDisabledMouseUpListener(mouseEvent);
         }

         if (pressKey != -1) {
            this.addMouseDownListener(mouseEvent);
            this.addDisabledMouseDownListener(mouseEvent);
         }
      }

   }

   // One frame slot per control state.
   protected void readFrames(DataInputStream stream) throws Exception {
      // Record per slot: a type byte, then two shorts for type 1 or three shorts for type 2.
      // Indices are not range checked, and a bad index throws. An unknown type reads nothing more,
      // so the bytes after it are read as the wrong fields.
      AnimationTrack[] defineFrames = this.frameSource.getTracks();
      Frame[] images = new Frame[7];
      int sizeCount = 0;

      for(int i = 0; i < images.length; ++i) {
         byte type = stream.readByte();
         short source;
         short childIndex;
         switch(type) {
         case 0:
            images[i] = null;
            break;
         case 1:
            source = stream.readShort();
            childIndex = stream.readShort();
            images[i] = defineFrames[source].getChildren()[childIndex];
            break;
         case 2:
            source = stream.readShort();
            childIndex = stream.readShort();
            short frameIndex = stream.readShort();
            images[i] = defineFrames[source].getChildren()[childIndex].getFrames()[frameIndex];
            break;
         default:
            break;
         }
      }

      // Seven flags follow the seven frame records.
      boolean[] flags = new boolean[7];

      for(sizeCount = 0; sizeCount < flags.length; ++sizeCount) {
         flags[sizeCount] = stream.readBoolean();
      }

      this.setFrames(images, flags);
   }

   protected void readChildren(UiAddin creator, DataInputStream stream) throws Exception {
      // A count of 0 or less reads no children.
      int count = stream.readInt();

      for(int i = 0; i < count; ++i) {
         this.addControl(creator.readEventArgs(stream));
      }

   }

   @Override
   public Control getParentForm() {
      Control parent = super.getParentForm();
      // Never null: a control without a parent form stands as its own.
      return parent == null ? this : parent;
   }

   public void addParticleEffect(String flag, int effectX, int effectY, boolean whenCaught, String capturesFlag) {
      this.controlFactory.loadImageInto(flag, this, effectX, effectY, whenCaught, capturesFlag);
   }

   public void removeParticleEffect(String effectFlag) {
      this.controlFactory.loadDataInto(effectFlag, this);
   }

   public void addFrameFlagChecked(short eventType, String flag) {
      FrameFlagListener trigger = this.lookupFrameFlag(flag);
      this.addFrameFlag(eventType, trigger);
   }

   public void addFrameFlagChecked(FrameSequence state, short eventType, String flag) {
      FrameFlagListener trigger = this.lookupFrameFlag(flag);
      this.addSequenceFrameFlag(state, eventType, trigger);
   }

   public void removeFrameFlagChecked(String flag) {
      FrameFlagListener trigger = this.takeFrameFlag(flag);
      if (trigger != null) {
         this.removeFrameFlag(trigger);
      }

   }

   public void addPathMove(int tiles, int interval, String flag) {
      // A null flag gives no timer; lookupTimer would also return null for it.
      FormListener timer = flag != null ? this.lookupTimer(flag) : null;
      this.startPathMove(tiles, interval, timer);
   }

   public void removePathMove() {
      this.stopPathMove();
   }

   public void addLinearMove(int velocityX, int velocityY, int duration, String flag) {
      FormListener timer = flag != null ? this.lookupTimer(flag) : null;
      this.startLinearMove(velocityX, velocityY, duration, timer);
   }

   public void removeLinearMove() {
      this.stopLinearMove();
   }

   public void setUIPainterLoopCount(TipCallback painter, int loops, boolean noDelay, String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.setPainterLoopCount(painter, loops, noDelay, timer);
   }

   public void setUIActionLoopCount(FrameSequence pattern, int loops, boolean noDelay, String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.setActionLoopCount(pattern, loops, noDelay, timer);
   }

   public void addTimer(int interval, String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.startTimer(interval, timer);
   }

   public void removeTimer(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.stopTimer(timer);
      }

   }

   public void addScale(int stateWidth, int stateHeight, int windowWidth, int windowHeight, int delay, String flag) {
      FormListener timer = flag != null ? this.lookupTimer(flag) : null;
      this.startScale(stateWidth, stateHeight, windowWidth, windowHeight, delay, timer);
   }

   public void addActionScale(int stateWidth, int stateHeight, int windowWidth, int windowHeight, int duration, String flag, boolean easeInOut) {
      FormListener timer = flag != null ? this.lookupTimer(flag) : null;
      this.startActionScale(stateWidth, stateHeight, windowWidth, windowHeight, duration, timer, easeInOut);
   }

   public void addAlpha(int from, int to, int duration, boolean easeInOut, String flag) {
      FormListener timer = flag != null ? this.lookupTimer(flag) : null;
      this.startAlpha(from, to, duration, easeInOut, timer);
   }

   public void addTextAlpha(int from, int to, int duration, boolean easeInOut, String flag) {
      FormListener timer = flag != null ? this.lookupTimer(flag) : null;
      this.startTextAlpha(from, to, duration, easeInOut, timer);
   }

   public void addActivated(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addActivatedListener(timer);
   }

   public void removeActivated(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeActivatedListener(timer);
      }

   }

   public void addPaint(String flag) {
      PaintListener paint = this.lookupPaint(flag);
      this.addPaintListener(paint);
   }

   public void addPaint(Object source, String flag) {
      PaintListener paint = this.lookupPaintFor(source, flag);
      this.addPaintListener(paint);
   }

   public void removePaint(String flag) {
      PaintListener paint = this.takePaint(flag);
      if (paint != null) {
         this.removePaintListener(paint);
      }

   }

   public void addRunnable(String flag, int method) {
      RunnableHandler runnable = this.lookupRunnable(flag, method);
      this.addRunnableHandler(runnable);
   }

   public void addRunnable(Object source, String flag, int method) {
      RunnableHandler runnable = this.lookupRunnableFor(source, flag, method);
      this.addRunnableHandler(runnable);
   }

   public void removeRunnable(String flag) {
      RunnableHandler runnable = this.takeRunnable(flag);
      if (runnable != null) {
         this.removeRunnableHandler(runnable);
      }

   }

   public void addInvalidated(String flag) {
      // Created through createCanvas, then used as an InvalidateListener; the cached handler must
      // implement it.
      Handler canvas = this.cache.get(flag);
      if (canvas == null) {
         canvas = this.controlFactory.createCanvas(flag);
         this.cache.put(flag, canvas);
      }

      this.addInvalidatedListener((InvalidateListener)canvas);
   }

   public void removeInvalidated(String flag) {
      InvalidateListener canvas = (InvalidateListener)this.cache.remove(flag);
      if (canvas != null) {
         this.removeInvalidatedListener(canvas);
      }

   }

   public void addParentChanged(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addParentChangedListener(timer);
   }

   public void removeParentChanged(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeParentChangedListener(timer);
      }

   }

   public void addGotFocus(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addGotFocusListener(timer);
   }

   public void removeGotFocus(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeGotFocusListener(timer);
      }

   }

   public void addLoseFocus(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addLoseFocusListener(timer);
   }

   public void removeLoseFocus(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeLoseFocusListener(timer);
      }

   }

   public void addLoad(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addLoadListener(timer);
   }

   public void removeLoad(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeLoadListener(timer);
      }

   }

   public void addMove(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addMoveListener(timer);
   }

   public void removeMove(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeMoveListener(timer);
      }

   }

   public void addLocationChanged(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addLocationChangedListener(timer);
   }

   public void removeLocationChanged(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeLocationChangedListener(timer);
      }

   }

   public void addSizeChanged(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addSizeChangedListener(timer);
   }

   public void removeSizeChanged(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeSizeChangedListener(timer);
      }

   }

   public void addResize(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addResizeListener(timer);
   }

   public void removeResize(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeResizeListener(timer);
      }

   }

   public void addBackColorChanged(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addBackColorChangedListener(timer);
   }

   public void removeBackColorChanged(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeBackColorChangedListener(timer);
      }

   }

   public void addKeyUp(String flag) {
      KeyListener listeners = this.lookupKeyEvent(flag);
      this.addKeyUpListener(listeners);
   }

   public void removeKeyUp(String flag) {
      KeyListener listeners = this.takeKeyEvent(flag);
      this.removeKeyUpListener(listeners);
   }

   public void addKeyDown(String flag) {
      KeyListener listeners = this.lookupKeyEvent(flag);
      this.addKeyDownListener(listeners);
   }

   public void removeKeyDown(String flag) {
      KeyListener listeners = this.takeKeyEvent(flag);
      this.removeKeyDownListener(listeners);
   }

   public void addMouseUpDown(String flag) {
      this.addMouseUp(flag);
      this.addMouseDown(flag);
   }

   public void addMouseUpDown(String flag, boolean recursively) {
      // The flag is added here before descending into children. Each child must be a UiControl.
      // Recursion covers the whole subtree.
      this.addMouseUpDown(flag);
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
      TouchListener listeners = this.takeMouseEvent(flag);
      this.removeMouseUpListener(listeners);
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
      TouchListener listeners = this.takeMouseEvent(flag);
      this.removeMouseDownListener(listeners);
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
      TouchListener listeners = this.takeMouseEvent(flag);
      this.removeMouseMoveListener(listeners);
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
      TouchListener listeners = this.takeMouseEvent(flag);
      this.removeDisabledMouseUpListener(listeners);
   }

   public void addDisabledMouseDown(String flag) {
      TouchListener listener = this.lookupMouseEvent(flag);
      this.addDisabledMouseDownListener(listener);
   }

   public void removeDisabledMouseDown(String flag) {
      TouchListener listeners = this.takeMouseEvent(flag);
      this.removeDisabledMouseDownListener(listeners);
   }

   public void addDisabledMouseMove(String flag) {
      TouchListener listener = this.lookupMouseEvent(flag);
      this.addDisabledMouseMoveListener(listener);
   }

   public void removeDisabledMouseMove(String flag) {
      TouchListener listeners = this.takeMouseEvent(flag);
      this.removeDisabledMouseMoveListener(listeners);
   }

   public void addVisibleChanged(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addVisibleChangedListener(timer);
   }

   public void removeVisibleChanged(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeVisibleChangedListener(timer);
      }

   }

   public void addEnabledChanged(String flag) {
      FormListener timer = this.lookupTimer(flag);
      this.addEnabledChangedListener(timer);
   }

   public void removeEnabledChanged(String flag) {
      FormListener timer = this.takeTimer(flag);
      if (timer != null) {
         this.removeEnabledChangedListener(timer);
      }

   }

   public void addControlAdded(String flag) {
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

   /**
    * A null flag returns null here. The other lookups pass the flag straight to Hashtable, which
    * throws on a null key.
    */
   protected FormListener lookupTimer(String flag) {
      if (flag != null) {
         Handler timer = this.cache.get(flag);
         if (timer == null) {
            timer = this.controlFactory.createEventListener(flag);
            this.cache.put(flag, timer);
         }

         return (FormListener)timer;
      } else {
         return null;
      }
   }

   /**
    * Removes the flag from the shared cache, so a later take for another event kind with the same
    * flag returns null.
    */
   protected FormListener takeTimer(String flag) {
      return (FormListener)this.cache.remove(flag);
   }

   protected AbstractLoadHandler readEvent(String flag) {
      Handler source = this.cache.get(flag);
      if (source == null) {
         source = this.controlFactory.createImage(flag);
         this.cache.put(flag, source);
      }

      return (AbstractLoadHandler)source;
   }

   private FrameFlagListener lookupFrameFlag(String flag) {
      Handler trigger = this.cache.get(flag);
      if (trigger == null) {
         trigger = this.controlFactory.createMovie(flag);
         this.cache.put(flag, trigger);
      }

      return (FrameFlagListener)trigger;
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

   private RunnableHandler lookupRunnable(String flag, int method) {
      Handler runnable = this.cache.get(flag);
      if (runnable == null) {
         runnable = this.controlFactory.createSlider(flag, method);
         this.cache.put(flag, runnable);
      }

      return (RunnableHandler)runnable;
   }

   private RunnableHandler lookupRunnableFor(Object source, String flag, int method) {
      Handler runnable = this.cache.get(flag);
      if (runnable == null) {
         runnable = this.controlFactory.createSliderFor(source, flag, method);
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

   /**
    * The effect layer sees zero bounds for every control.
    */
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
