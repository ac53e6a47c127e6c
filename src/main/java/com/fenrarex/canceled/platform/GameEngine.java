/*
 * Runs a 2D game: a frame loop, scene loading, saves, touch input and the bridge to a script
 * runtime. initialize pulls addins from fixed slots of a loader array, builds a fixed list of
 * scene handlers and starts the script. Each paint goes through gamePaint, which ticks and renders
 * the current handler, while renderFrame draws the UI and paces frames to frameDelay. Loads run on
 * worker threads and report back through tasks handed to application.post. Scripts bind UI
 * controls to actor values, and every value change goes to one shared binding group.
 */
package com.fenrarex.canceled.platform;

import com.fenrarex.canceled.event.ActionBase;
import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.addin.AddinContainer;
import com.fenrarex.canceled.game.script.ResourceCache;
import com.fenrarex.canceled.addin.data.GameData;
import com.fenrarex.canceled.game.data.GameDataEntry;
import com.fenrarex.canceled.addin.data.GameDataNode;
import com.fenrarex.canceled.trigger.state.TriggerManager;
import com.fenrarex.canceled.addin.logic.SceneReturnListener;
import com.fenrarex.canceled.addin.scene.SceneView;
import com.fenrarex.canceled.game.script.trigger.ConditionEvaluator;
import com.fenrarex.canceled.addin.net.NetAddin;
import com.fenrarex.canceled.addin.render.RenderAddin;
import com.fenrarex.canceled.addin.scene.ActorManager;
import com.fenrarex.canceled.map.GameWorld;
import com.fenrarex.canceled.map.LevelMap;
import com.fenrarex.canceled.zka.xkmg.unit.GameActor;
import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.addin.script.HostBridge;
import com.fenrarex.canceled.zka.binding.trigger.ActorBindingGroup;
import com.fenrarex.canceled.zka.binding.trigger.DigitalTextBinding;
import com.fenrarex.canceled.zka.binding.EventBinding;
import com.fenrarex.canceled.addin.script.binding.trigger.JsChargeListener;
import com.fenrarex.canceled.addin.script.binding.trigger.ResourceUpdate;
import com.fenrarex.canceled.zka.binding.trigger.TextBinding;
import com.fenrarex.canceled.zka.binding.trigger.ValueBinding;
import com.fenrarex.canceled.addin.text.TextAddin;
import com.fenrarex.canceled.addin.timer.TimerAddin;
import com.fenrarex.canceled.frame.Dialog;
import com.fenrarex.canceled.addin.ui.DialogClick;
import com.fenrarex.canceled.frame.DialogOption;
import com.fenrarex.canceled.addin.ui.DialogTarget;
import com.fenrarex.canceled.frame.ProgressTarget;
import com.fenrarex.canceled.frame.UiAddin;
import com.fenrarex.canceled.effects.text.FloatTextManager;
import com.fenrarex.canceled.config2.FeatureFlags;
import com.fenrarex.canceled.effects.BaseAction;
import com.fenrarex.canceled.effects.BatchEndAction;
import com.fenrarex.canceled.effects.ClickAction;
import com.fenrarex.canceled.effects.TransitionAction;
import com.fenrarex.canceled.effects.DelayAction;
import com.fenrarex.canceled.effects.FadeAction;
import com.fenrarex.canceled.effects.HudAction;
import com.fenrarex.canceled.effects.ItemInfoAction;
import com.fenrarex.canceled.effects.MoveAction;
import com.fenrarex.canceled.effects.SelectDialogAction;
import com.fenrarex.canceled.effects.TextPager;
import com.fenrarex.canceled.effects.SceneHandler;
import com.fenrarex.canceled.effects.WaitingAction;
import com.fenrarex.canceled.factory.ClassIdFactory;
import com.fenrarex.canceled.factory.ClassRegistry;
import com.fenrarex.canceled.factory.ComponentFactory;
import com.fenrarex.canceled.factory.ComponentLoader;
import com.fenrarex.canceled.input.ButtonChannel;
import com.fenrarex.canceled.input.ButtonPoller;
import com.fenrarex.canceled.president.BitMaskMapper;
import com.fenrarex.canceled.Onsp.SaveRecord;
import com.fenrarex.ui.util.Callback;
import com.fenrarex.sdk.callback.DeviceInfo;
import com.fenrarex.sdk.charge.ChargeCallback;
import com.fenrarex.sdk.platform.RankingApi.RankingData;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.InputCallback;
import com.fenrarex.transfer.platform.Paint;
import com.fenrarex.transfer.device.RecordStore;
import com.fenrarex.transfer.platform.ResourceLoader;
import com.fenrarex.transfer.platform.SensorListener;
import com.fenrarex.transfer.post.Application;
import com.fenrarex.transfer.post.Lifecycle;
import com.fenrarex.ui.control.DisplayElement;
import com.fenrarex.ui.event.DisposeListener;
import com.fenrarex.ui.event.EventHub;
import com.fenrarex.ui.event.FormEvent;
import com.fenrarex.ui.event.FormListener;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.PaintEvent;
import com.fenrarex.ui.event.PaintListener;
import com.fenrarex.ui.tips.TipCallback;
import com.fenrarex.ui.event.TouchListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lifecycle host for the game; most public methods are thin forwards to the Application or to an
 * addin, so initialize must have run before them.
 */
public class GameEngine implements Lifecycle {
    /**
     * Handlers in the order built by createSceneHandlers; that order fixes the index of each
     * handler, such as 9, 10 and 11 in the dialog and shop setters.
     */
    private SceneHandler[] scenes;
    private Addin[] addins;
    /**
     * Set only by switchToScene, to the handler that was current before the last switch.
     */
    private int previousSceneIndex;
    private int currentSceneIndex;
    /**
     * Set only by switchToScene, to the handler index it switched to.
     */
    private int nextSceneIndex;
    /**
     * Written by enterBaseScene with the handler that was current before it moved to handler 1.
     */
    public int pendingSceneIndex;
    private RenderAddin renderAddin;
    private TextAddin textAddin;
    private UiAddin uiAddin;
    private GameWorld sceneAddin;
    private SceneView scriptAddin;
    private TriggerManager guideAddin;
    private TimerAddin timerAddin;
    private GameData gameDataAddin;
    private EventHost jsRuntime;
    private NetAddin netAddin;
    /**
     * Pointer state fed by the form and control mouse listeners, and set to mouse type -1 after a
     * scene switch load.
     */
    private MouseEvent touchInput = new MouseEvent();
    private String[] stringTable;
    private boolean forceRedraw;
    protected HostBridge hostBridge;
    private Application application;
    public boolean running = false;
    /**
     * Stops only the first onTick of each gamePaint; a handler entered during the frame still
     * ticks, and rendering still happens.
     */
    private boolean paused;
    /**
     * Set to 2 by both scene switch loads.
     */
    private byte gameLoadType;
    /**
     * Time in ms at which renderFrame ended its last frame, after any sleep; the pacing counts
     * from it.
     */
    private long lastFrameTime;
    /**
     * Target length of a frame in ms, 1000 / fps with integer division: 60 fps gives 16 ms, and
     * any fps over 1000 gives 0 and so no sleep.
     */
    private int frameDelay;
    /**
     * Shared binding group that receives every actor value change; null until
     * setJsNotifyUpdateUIEventHandler.
     */
    private ActorBindingGroup updateUIHandler;
    /**
     * Progress sink for loads, set by setJsGameLoadEventHandler; the result tasks do nothing when
     * it is null.
     */
    private ActionBase loadProgress;
    /**
     * Default charge callback, set by setJsChargeCallback; the overloads that take a script
     * function name use their own callback instead.
     */
    private ChargeCallback chargeCallback;
    private Dialog currentForm;
    /**
     * Design size and device size; scaleX and scaleY are device over design and are recomputed
     * whenever either side changes.
     */
    private int designWidth, designHeight;
    private int virtualWidth, virtualHeight;
    private float scaleX, scaleY;
    /**
     * Counts renderFrame calls, not milliseconds, and is saved and restored as one long by
     * RuntimeRecord.
     */
    private long runtime = 0;
    /**
     * Counts gamePaint calls, paused frames included.
     */
    public int frameCount = 0;
    /**
     * Record ids for the ".a" system variables and the ".si" game archive, both 0 until changed by
     * their setters.
     */
    private short systemRecordId = 0, archiveRecordId = 0;
    /**
     * -1 in both fields means no rotation is set; the form listener resets both to -1.
     */
    private short rotation = -1;
    private double rotationRadian = -1;
    private RuntimeRecord runtimeRecord;
    /**
     * Records told to loadIfMissing whenever the archive record id changes.
     */
    private List<SaveRecord> saveRecords = new ArrayList<>();
    /**
     * Last touch point, kept so that onTouchMove can work out the move delta.
     */
    private int lastTouchX, lastTouchY;

    /**
     * Sets up a 16 ms frame delay and the global button poller with its bit mask mapper before
     * anything else can read input.
     */
    public GameEngine() {
        super();
        setFps(60);
        ButtonPoller.init();
        ButtonChannel.setMapper(new BitMaskMapper());
        System.out.println("QuickDevelop2D Engine, " + getVersion());
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public HostBridge getHostBridge() {
        return hostBridge;
    }

    /**
     * Values of 0 or less are ignored and leave the delay as it was. The double tap window gets
     * the same number of ms as one frame.
     */
    public void setFps(int fps) {
        if (fps > 0) {
            this.frameDelay = 1000 / fps;
            ButtonChannel.setDoubleTapWindow(this.frameDelay);
        }
    }

    /**
     * Must run before any load, paint or touch call. Example: a 480x800 design on a 960x1600
     * device gives scaleX = scaleY = 2.0.
     */
    public void initialize(int gameDesignWidth, int gameDesignHeight,
                           int actualWidth, int actualHeight) {
        runtimeRecord = new RuntimeRecord();
        this.designWidth = gameDesignWidth;
        this.designHeight = gameDesignHeight;
        this.virtualWidth = actualWidth;
        this.virtualHeight = actualHeight;
        this.scaleX = (float) this.virtualWidth / designWidth;
        this.scaleY = (float) this.virtualHeight / designHeight;
        // Addins are bound to the engine inside loadAddins before the loader is released, so each
        // addin can already reach the engine when it is cast out below.
        ComponentLoader loader = new ComponentLoader();
        this.loadAddins(loader);
        loader.release();
        // Fixed slot numbers in the loader's array; a slot that holds another type fails the cast,
        // and getAddin hands out the same slots.
        this.renderAddin = (RenderAddin) addins[14];
        this.textAddin = (TextAddin) addins[0];
        this.sceneAddin = (GameWorld) addins[6];
        this.sceneAddin.setActorFactory(ClassIdFactory.newInstance());
        ((ResourceCache) addins[7]).setFactory(new ClassRegistry());
        this.scriptAddin = (SceneView) addins[5];
        this.attachScriptListeners(scriptAddin);
        this.uiAddin = (UiAddin) addins[2];
        this.guideAddin = (TriggerManager) addins[13];
        this.timerAddin = (TimerAddin) addins[15];
        this.gameDataAddin = (GameData) addins[4];
        this.jsRuntime = (EventHost) addins[10];
        this.hostBridge = new HostBridge(jsRuntime);
        this.netAddin = (NetAddin) addins[11];
        // Handlers must exist before any load, since loadSceneInternal posts bindScene and
        // switchToScene(0), which both read scenes.
        this.createSceneHandlers();
        // Loads the ".a" record for the current systemRecordId, which is 0 unless
        // setSuperSystemVariatesRecordID was called.
        sceneAddin.getActorManager().load(systemRecordId, -1, ".a");
        // The script starts last, on a complete engine. A script start failure is only printed;
        // initialization carries on without a running script.
        try {
            jsRuntime.start("hs_main", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rescales without touching virtualWidth and virtualHeight; a 0 argument leaves the touch
     * handlers returning early.
     */
    public void setDesignSize(int width, int height) {
        designWidth = width;
        designHeight = height;
        this.scaleX = (float) this.virtualWidth / designWidth;
        this.scaleY = (float) this.virtualHeight / designHeight;
    }

    public int getVirtualWidth() {
        return virtualWidth;
    }

    public int getVirtualHeight() {
        return virtualHeight;
    }

    public int getDeviceWidth() {
        return application.getDeviceWidth();
    }

    public int getDeviceHeight() {
        return application.getDeviceHeight();
    }

    /**
     * Listeners are kept in order of adding and each is told to loadIfMissing when
     * setGameArchiveRecordID changes the id.
     */
    public void addRuntimeListener(SaveRecord listener) {
        saveRecords.add(listener);
    }

    public void setGameLoadType(byte loadType) {
        this.gameLoadType = loadType;
    }

    public byte getGameLoadType() {
        return this.gameLoadType;
    }

    /**
     * Uses the result of getHeroId as the scene index.
     */
    public void newGameLoad(int startActorIndex) {
        newGameLoad(startActorIndex, sceneAddin.getHeroId());
    }

    /**
     * Resets input and pending actions on the calling thread, then loads on a new thread. The
     * result is posted back: sceneLoadedTask reports code 0 on success, loadFailedTask runs on
     * failure. New game mode makes dispatchTimers update data kinds 1, 2, 4 and 5.
     */
    public void newGameLoad(final int startActorIndex, final int sceneIndex) {
        paused = false;
        resetForLoad();
        // The load runs off the calling thread, so the frame loop keeps painting while spawnActor
        // reports progress to loadProgress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sceneAddin.enterScene();
                if (loadSceneAndStart(sceneIndex, startActorIndex, true, loadProgress, 1, 100)) {
                    application.post(sceneLoadedTask);
                } else {
                    application.post(loadFailedTask);
                }
            }
        }).start();
    }

    public void continueGameLoad() {
        continueGameLoad(-1);
    }

    /**
     * Restores the ".si" archive under archiveRecordId at the given position, -1 by default, then
     * loads the scene slot and start actor that the restore left behind. loadProgress must already
     * be set, since onLoadStep is called on it directly.
     */
    public void continueGameLoad(final int position) {
        paused = false;
        resetForLoad();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActorManager manager = sceneAddin.getActorManager();
                // A failed restore posts the failure task without loading any scene.
                if (sceneAddin.getActorManager().load(archiveRecordId, position, ".si")) {
                    loadProgress.onLoadStep(1);
                    // Progress runs from step 1 for the restore and from 2 over a range of 100 for
                    // the scene. Continue mode makes dispatchTimers update only kinds 2 and 5.
                    if (loadSceneAndStart(manager.getCurrentSlot(), LevelMap
                            .getCurrentIndex(), false, loadProgress, 2, 100)) {
                        application.post(continueLoadedTask);
                    } else {
                        application.post(loadFailedTask);
                    }
                } else {
                    application.post(loadFailedTask);
                }
            }
        }).start();
    }

    /**
     * Sets the actor limit and load type 2 on the calling thread, then runs loadScene on a new
     * thread; loadScene calls resetForLoad a second time.
     */
    public void switchGameLoad(final int sceneIndex, final short x, final short y, final byte direction) {
        paused = false;
        resetForLoad();
        sceneAddin.setActorLimit(sceneIndex);
        setGameLoadType((byte) 2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadScene(sceneIndex, x, y, direction);
            }
        }).start();
    }

    /**
     * Blocks until the scene is built, so callers run it on a worker thread. The hero is the
     * sprite that was current before the load; after the map loads it gets the given position,
     * direction state, and reset mouse and particle state. Success posts sceneReadyTask, which
     * reports code 2.
     */
    public void loadScene(int sceneIndex, short x, short y, byte direction) {
        paused = false;
        resetForLoad();
        // Taken before loadSceneInternal so the hero carries over across the switch.
        GameActor hero = LevelMap.getCurrentSprite();
        LevelMap map = loadSceneInternal(sceneIndex, false, loadProgress, 1, 100);
        if (map == null) {
            application.post(loadFailedTask);
            return;
        }
        // Focus goes to the sprite current after the load, which may differ from the hero captured
        // above.
        map.setFocus(LevelMap.getCurrentSprite());
        hero.setPosition(x, y);
        hero.setState(direction, true);
        hero.refreshState();
        hero.resetMouseState();
        hero.initParticles();
        map.updateFocus();
        map.getMapView().refresh();
        // Clears the pointer state so that a touch held across the switch does not act in the new
        // scene.
        this.touchInput.setMouseType(-1);
        application.post(sceneReadyTask);
    }

    /**
     * The dialog comes from the resource named by dialogId plus ".u", so 12 gives "12.u". Nothing
     * loads until that dialog fires its confirm event; only then do the reset, actor limit, load
     * type 2 and the loadScene thread run.
     */
    public void switchSceneLoad(final int sceneIndex, final short x, final short y, final byte direction, int dialogId) {
        UiAddin uiAddin = UiAddin.getInstance();
        Dialog gameForm = uiAddin.createDialog(dialogId + ".u");
        gameForm.setConfirmListener(new FormListener() {
            @Override
            public void onForm(Object sender, FormEvent args) {
                resetForLoad();
                sceneAddin.setActorLimit(sceneIndex);
                setGameLoadType((byte) 2);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadScene(sceneIndex, x, y, direction);
                    }
                }).start();
            }
        });
        gameForm.showDialog();
        // The game form is hidden right after the dialog shows, so currentForm must be set by
        // then.
        currentForm.hide();
    }

    /**
     * Clears held buttons and floating texts, and applies the scene's pending actions so that they
     * do not carry into the next map.
     */
    private void resetForLoad() {
        ButtonPoller.resetAll();
        FloatTextManager.getInstance().clear();
        this.sceneAddin.getPendingActions().applyPending();
    }

    /**
     * Built by reflection from the class list, so each handler class needs a public no-argument
     * constructor. If one fails, the error is printed and that slot and all later slots stay null.
     */
    private void createSceneHandlers() {
        try {
            // The position of each class is its handler index: 0 is the one entered after every
            // load, 1 the one enterBaseScene switches to, and 9, 10 and 11 the dialog, selection
            // and shop handlers the setters cast to.
            Class[] sceneClasses = new Class[]{
                    HudAction.class,
                    BaseAction.class,
                    BatchEndAction.class,
                    MoveAction.class,
                    TransitionAction.class,
                    FadeAction.class,
                    WaitingAction.class,
                    DelayAction.class,
                    ClickAction.class,
                    TextPager.class,
                    SelectDialogAction.class,
                    ItemInfoAction.class,
            };
            scenes = new SceneHandler[sceneClasses.length];
            for (int i = 0; i < scenes.length; ++i) {
                scenes[i] = (SceneHandler) sceneClasses[i].newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries of kind 1 and 4 are updated only for a new game; kinds 2 and 5 are updated on every
     * load; all other kinds are left alone. Every entry must be a GameDataEntry or the cast fails.
     */
    private void dispatchTimers(boolean newGame) {
        // Reads slot 4 directly, the same addin kept in gameDataAddin.
        GameDataNode[] entries = ((GameData) addins[4]).getEntries();
        for (int i = 0, len = entries.length; i < len; ++i) {
            GameDataEntry entry = (GameDataEntry) entries[i];
            switch (entry.getKind()) {
                case 1:
                case 4:
                    if (newGame) {
                        entry.update();
                    }
                    break;
                case 2:
                case 5:
                    entry.update();
                    break;
            }
        }
    }

    /**
     * A null map returns before anything else, so the handlers stay bound to the previous map and
     * the current handler does not change. On success the map view covers the whole virtual size
     * from the origin, and the binding of the handlers to the new map and the switch to handler 0
     * are handed to application.post, so they run on the paint thread between frames, before the
     * load's result task.
     */
    private LevelMap loadSceneInternal(int sceneIndex, boolean newGame,
                                       ActionBase action, float startProgress,
                                       float progressRange) {
        final LevelMap map = sceneAddin.spawnActor(sceneIndex, action, startProgress, progressRange);
        if (map == null) {
            return null;
        }
        // The view is sized to the full device size at the origin before timers update and the
        // posted bind happens.
        map.getMapView().setSize(virtualWidth, virtualHeight, 0, 0);
        if (renderAddin != null) {
            renderAddin.refresh();
        }
        dispatchTimers(newGame);
        application.post(new Runnable() {
            @Override
            public void run() {
                bindScene(map);
                switchToScene(0);
            }
        });
        return map;
    }

    /**
     * Returns false only when the map could not be built; the callers turn that into the failure
     * task.
     */
    private boolean loadSceneAndStart(int sceneIndex, int startActorIndex,
                                      boolean newGame, ActionBase action,
                                      float startProgress, float progressRange) {
        LevelMap map = loadSceneInternal(sceneIndex, newGame, action, startProgress, progressRange);
        if (map == null) {
            return false;
        }
        // The start actor is applied before focus is set, so the focus uses the sprite current
        // after selectObject.
        map.selectObject(startActorIndex);
        map.setFocus(LevelMap.getCurrentSprite());
        map.updateFocus();
        map.getMapView().refresh();
        return true;
    }

    /**
     * Every slot is used without a null check, so a handler that createSceneHandlers failed to
     * build stops the bind.
     */
    private void bindScene(LevelMap map) {
        for (int i = 0; i < scenes.length; ++i) {
            scenes[i].setOwner(map);
        }
    }

    /**
     * The container's array is both read and written back, so the engine and container keep the
     * same array. Null slots are skipped here, and initialize's casts of those slots give null
     * fields.
     */
    private void loadAddins(AddinContainer container) {
        addins = container.getAddins();
        container.setAddins(addins);
        for (int i = 0; i < addins.length; ++i) {
            if (addins[i] != null) {
                addins[i].bindEngine(this);
            }
        }
    }

    /**
     * Paint path for the game form. The overlay flag is read before any tick, so it reflects the
     * state at the start of the frame.
     */
    public void gamePaint(Object sender, PaintEvent args) {
        Canvas g = args.getGraphics();
        ButtonPoller.pollAll();
        int currentScene = currentSceneIndex;
        SceneHandler sceneHandler = scenes[currentSceneIndex];
        this.renderAddin.beginFrame();
        boolean overlay = this.renderAddin.needsOverlay();
        ++frameCount;
        // A paused game skips only this tick; the handlers entered below still tick.
        if (!paused) sceneHandler.onTick();
        // If onTick switched handlers, the new handler ticks in the same frame, and so on until a
        // tick leaves the index unchanged. Example: handler 0 switches to 1, handler 1 ticks and
        // stays, and only handler 1 renders this frame.
        while (currentScene != currentSceneIndex) {
            currentScene = currentSceneIndex;
            sceneHandler = scenes[currentSceneIndex];
            sceneHandler.onTick();
        }
        sceneHandler.render(g);
        // The overlay is drawn between save and restore so that any canvas state it changes does
        // not reach the next frame.
        if (overlay) {
            g.save();
            this.renderAddin.drawOverlay();
            g.restore();
        }
    }

    /**
     * Draws the UI, ticks timers, counts the frame, then sleeps out the rest of frameDelay.
     * Example: with 16 ms and 10 ms passed since the last frame it sleeps 6 ms; with 20 ms passed
     * it does not sleep.
     */
    public void renderFrame(Canvas g) {
        uiAddin.render(g, forceRedraw);
        timerAddin.tick();
        runtime += 1;
        long wait = System.currentTimeMillis() - lastFrameTime;
        wait = frameDelay - wait;
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Taken after the sleep, so the next frame's budget starts at the moment this frame ends.
        lastFrameTime = System.currentTimeMillis();
        // The debug fps text is drawn after the frame time is taken, so it falls outside the
        // pacing.
        if (FeatureFlags.debugMode) {
            Paint paint = g.newPaint();
            paint.setTextSize(30);
            paint.setScale(1.0F, 1.0F);
            g.setPaint(paint);
            g.setColor(0xffFF0000);
            g.drawText("fps=" + application.getFps(), (virtualWidth >> 1), 0, 17);
        }
    }

    public int getFps() {
        return application.getFps();
    }

    /**
     * Whether the frame being worked on still has time left of its frameDelay, counted from the
     * end of the previous frame.
     */
    public boolean hasFrameTime() {
        // Example: 16 ms delay and 9 ms passed gives true; at 16 ms or more it gives false.
        return System.currentTimeMillis() - lastFrameTime < frameDelay;
    }

    /**
     * Order matters: the old handler's onExit runs first, then the new handler's onEnter, and only
     * then does currentSceneIndex change. During onEnter, currentSceneIndex still names the old
     * handler. Switching to the index already current calls onExit and onEnter on the same
     * handler. Before createSceneHandlers has run this does nothing.
     */
    public void switchToScene(int index) {
        if (scenes != null) {
            previousSceneIndex = currentSceneIndex;
            scenes[previousSceneIndex].onExit();
            nextSceneIndex = index;
            scenes[nextSceneIndex].onEnter();
            currentSceneIndex = nextSceneIndex;
        }
    }

    public SceneHandler getSceneHandler(int id) {
        return scenes[id];
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // The runtime count is saved before its record is released; every step checks for null, so
        // a second call finds the fields null and does nothing more.
        if (runtimeRecord != null) {
            runtimeRecord.save();
            runtimeRecord.release();
            runtimeRecord = null;
        }
        stringTable = null;
        currentForm = null;
        renderAddin = null;
        touchInput = null;
        // Handlers are released before addins, so a handler's release can still reach the addins.
        if (scenes != null) {
            for (int i = 0; i < scenes.length; ++i) {
                if (scenes[i] != null) {
                    scenes[i].release();
                    scenes[i] = null;
                }
            }
            scenes = null;
        }
        if (addins != null) {
            for (int i = 0; i < addins.length; ++i) {
                if (addins[i] != null) {
                    addins[i].release();
                    addins[i] = null;
                }
            }
            addins = null;
        }
        chargeCallback = null;
        if (loadProgress != null) {
            loadProgress.release();
            loadProgress = null;
        }
        if (this.updateUIHandler != null) {
            this.updateUIHandler.release();
            this.updateUIHandler = null;
        }
        if (hostBridge != null) {
            hostBridge.release();
            hostBridge = null;
        }
        if (saveRecords != null) {
            saveRecords.clear();
            saveRecords = null;
        }
    }

    /**
     * No bounds or null check; a slot that was empty in the loader returns null.
     */
    public Addin getAddin(int id) {
        return addins[id];
    }

    /**
     * Adds an evaluator and a component factory to the script addin, and on a scene return
     * switches to the base handler.
     */
    private void attachScriptListeners(SceneView scriptAddin) {
        scriptAddin.addEvaluator(new ConditionEvaluator());
        scriptAddin.addFactory(new ComponentFactory());
        scriptAddin.addListener(new SceneReturnListener() {
            @Override
            public void onReturn() {
                enterBaseScene();
            }
        });
    }

    // Remembers the current scene handler and switches to handler 1
    private void enterBaseScene() {
        if (currentSceneIndex != 1) {
            pendingSceneIndex = currentSceneIndex;
            switchToScene(1);
        }
    }

    /**
     * True only while handler 0, the one entered after every load, is current.
     */
    public boolean isMainScene() {
        return currentSceneIndex == 0;
    }

    public MouseEvent getTouchInput() {
        return this.touchInput;
    }

    /**
     * Returns early until initialize has set a design size and the UI addin. Coordinates are
     * multiplied by the scale and truncated: x = 101 with scaleX 1.5 gives 151.
     */
    public void onTouchPress(int x, int y, int mouseType) {
        if (designWidth == 0 || designHeight == 0 || uiAddin == null) return;
        // The press point seeds the move delta, so the first move after a press measures from
        // here.
        lastTouchX = x;
        lastTouchY = y;
        int ux = (int) (x * this.scaleX);
        int uy = (int) (y * this.scaleY);
        uiAddin.dispatchTouch(0, ux, uy, 0, 0, mouseType);
    }

    /**
     * Does not update the last touch point, so a move with no press first measures from the
     * previous gesture.
     */
    public void onTouchRelease(int x, int y, int mouseType) {
        if (designWidth == 0 || designHeight == 0 || uiAddin == null) return;
        int ux = (int) (x * this.scaleX);
        int uy = (int) (y * this.scaleY);
        uiAddin.dispatchTouch(1, ux, uy, 0, 0, mouseType);
    }

    public void onTouchMove(int x, int y, int mouseType) {
        if (designWidth == 0 || designHeight == 0 || uiAddin == null) return;
        // Delta from the previous point, scaled and then truncated toward zero: from 100 to 110
        // with scaleX 1.5 gives 15.
        float moveX = (x - lastTouchX) * this.scaleX;
        float moveY = (y - lastTouchY) * this.scaleY;
        lastTouchX = x;
        lastTouchY = y;
        int ux = (int) (x * this.scaleX);
        int uy = (int) (y * this.scaleY);
        uiAddin.dispatchTouch(2, ux, uy,
                (int) moveX, (int) moveY, mouseType);
    }

    /**
     * Dispatches a scale gesture with the point and move both scaled and mouse type 0.
     */
    public void onTouchScale(float x, float y, float moveX, float moveY) {
        if (designWidth == 0 || designHeight == 0 || uiAddin == null) return;
        int ux = (int) (x * this.scaleX);
        int uy = (int) (y * this.scaleY);
        float mx = moveX * this.scaleX;
        float my = moveY * this.scaleY;
        uiAddin.dispatchTouch(6, ux, uy, (int) mx, (int) my, 0);
    }

    /**
     * Keys go to the global poller, which gamePaint polls at the start of each frame.
     */
    public void keyPressed(int keyCode) {
        ButtonPoller.bindKey(keyCode);
    }

    public void keyReleased(int keyCode) {
        ButtonPoller.unbindKey(keyCode);
    }

    /**
     * -1.0 stands for no rotation; any other value becomes whole degrees truncated toward zero, so
     * 1.0 gives 57 and -0.5 gives -28.
     */
    public void setRotation(double radian) {
        this.rotationRadian = radian;
        this.rotation = radian == -1.0 ? (short) -1 : (short) (radian * 57.29577951308232);
    }

    public short getRotationDegrees() {
        return rotation;
    }

    public double getRotationRadians() {
        return this.rotationRadian;
    }

    public UiAddin getUIAddin() {
        return this.uiAddin;
    }

    public TriggerManager getGuideAddin() {
        return this.guideAddin;
    }

    public TimerAddin getTimerAddin() {
        return this.timerAddin;
    }

    public GameWorld getSceneAddin() {
        return this.sceneAddin;
    }

    public SceneView getScriptAddin() {
        return this.scriptAddin;
    }

    public GameData getGameDataAddin() {
        return this.gameDataAddin;
    }

    public EventHost getJsRuntime() {
        return this.jsRuntime;
    }

    public NetAddin getNetAddin() {
        return this.netAddin;
    }

    public RenderAddin getRenderAddin() {
        return this.renderAddin;
    }

    /**
     * Looks up text by numeric id; translateText looks it up by key.
     */
    public String getText(int textId) {
        return textAddin.map(textId);
    }

    public String translateText(String key) {
        return textAddin.map(key);
    }

    /**
     * Both dialog handler overloads below cast slot 9, so that slot must hold the TextPager from
     * createSceneHandlers.
     */
    public void setNoInteractiveDialogForm(int dialogId, Dialog targetForm,
                                           DialogTarget textFrame,
                                           DialogClick titleLabel) {
        ((TextPager) scenes[9]).open(dialogId, targetForm, textFrame, titleLabel);
    }

    public void setNoInteractiveDialogForm(int dialogId, Dialog targetForm,
                                           DialogTarget textFrame,
                                           DialogClick titleLabel,
                                           DialogClick textLabel) {
        ((TextPager) scenes[9]).openWithTitle(dialogId, targetForm, textFrame, titleLabel, textLabel);
    }

    public void setNoInteractiveDialogForm(int dialogId, Dialog targetForm,
                                           DialogTarget textFrame,
                                           DialogClick titleLabel,
                                           DialogClick textLabel,
                                           DialogOption optionBuilder) {
        ((TextPager) scenes[9]).openWithChoices(dialogId, targetForm, textFrame, titleLabel, textLabel, optionBuilder);
    }

    /**
     * Controls passed here are attached to the paging handler in slot 9.
     */
    public void setNoInteractiveDialogClickControls(DisplayElement... detectEvents) {
        ((TextPager) scenes[9]).attachListener(detectEvents);
    }

    /**
     * Slot 10 must hold the SelectDialogAction.
     */
    public void setInteractiveDialogForm(Dialog targetForm, DialogClick textBox, DialogOption optionBuilder) {
        ((SelectDialogAction) scenes[10]).bind(targetForm, textBox, optionBuilder);
    }

    /**
     * Slot 11 must hold the ItemInfoAction.
     */
    public void setShoppingForm(DialogOption goodsList, DialogOption equipmentList, int itemOffset, int animGroup) {
        ((ItemInfoAction) scenes[11]).fill(goodsList, equipmentList, itemOffset, animGroup);
    }

    /**
     * Builds a full-screen form at the device size that paints through gamePaint. Unlike
     * setGameForm it attaches no close, dispose or mouse listener, so rotation and touchInput are
     * not updated through it.
     */
    public void showGameEngineForm() {
        currentForm = new Dialog(0, 0, virtualWidth, virtualHeight);
        currentForm.removeBasePaintEvent();
        currentForm.addPaintListener(new PaintListener() {
            @Override
            public void onPaint(Object sender, PaintEvent args) {
                gamePaint(sender, args);
            }
        });
        currentForm.showDialog();
    }

    public Dialog getCurrentForm() {
        return currentForm;
    }

    public void setGameForm(Dialog form) {
        setGameForm(form, false);
    }

    /**
     * The form gets the shared listener fields: closing resets rotation, disposing runs
     * gameDispose, and mouse events update touchInput. The disableMouseEvents flag goes to
     * addMouseListener unchanged.
     */
    public void setGameForm(Dialog form, boolean disableMouseEvents) {
        this.currentForm = form;
        this.currentForm.removeBasePaintEvent();
        this.currentForm.addFormListener(formCloseListener);
        this.currentForm.addPaintListener(paintListener);
        this.currentForm.addDisposeListener(disposeListener);
        this.currentForm.addMouseListener(new Dialog.MouseHandler() {
            @Override
            public void onMouse(MouseEvent event) {
                touchInput.update(event.getX(), event.getY(), event.getMouseType());
            }
        }, disableMouseEvents);
    }

    /**
     * The same listener handles press, move and release, so all three only update touchInput.
     */
    public void setGameMouseEventControl(DisplayElement control) {
        control.addPressListener(mouseListener);
        control.addMoveListener(mouseListener);
        control.addReleaseListener(mouseListener);
    }

    /**
     * Forwards a value change of an actor's field to the binding group; the change is dropped when
     * no group exists yet.
     */
    public void addUpdateUIHandler(GameActor actor, byte type, int objId) {
        if (this.updateUIHandler != null) {
            this.updateUIHandler.update(actor, type, objId);
        }
    }

    // The actors and actions report their value changes under these names.
    public void dispatchEvent(GameActor actor, byte type, int objId) {
        addUpdateUIHandler(actor, type, objId);
    }

    public void handleUnitEvent(GameActor actor, byte type, int objId) {
        addUpdateUIHandler(actor, type, objId);
    }

    /**
     * The short object id widens to int, so both effect entry points reach the same group as the
     * int ones.
     */
    public void playEffect(GameActor actor, byte type, short objId) {
        addUpdateUIHandler(actor, type, objId);
    }

    public void runEffect(GameActor actor, byte type, short objId) {
        addUpdateUIHandler(actor, type, objId);
    }

    public void gamePause() {
        paused = true;
    }

    public void gameResume() {
        paused = false;
    }

    /**
     * Updates the scene and clears every binding; the binding group must already exist.
     */
    public void gameDispose() {
        sceneAddin.updateScene();
        this.updateUIHandler.clearAll();
    }

    /**
     * Replaces any earlier group together with the bindings held in it; later add calls go to the
     * new group.
     */
    public void setJsNotifyUpdateUIEventHandler(String jsFuncName) {
        this.updateUIHandler = new ActorBindingGroup(jsRuntime, jsFuncName);
    }

    /**
     * This method and every add, set and clear below call the group directly, so
     * setJsNotifyUpdateUIEventHandler must run first.
     */
    public void removeUpdateUIHandler(GameActor actor, byte type, int objId) {
        this.updateUIHandler.removeBinding(actor, type, objId);
    }

    public void removeUpdateUIHandler(short actorLid, byte type, int objId) {
        this.updateUIHandler.removeBindingById(actorLid, type, objId);
    }

    public void clearUpdateUIHandler(DisplayElement control) {
        this.updateUIHandler.removeDisplay(control);
    }

    /**
     * Each binding is keyed by actor, field type and object id; the Lid overloads key by a short
     * actor id instead of an actor object.
     */
    public void addUpdateUITextHandler(DisplayElement control, GameActor actor, byte type, int objId) {
        updateUIHandler.addBinding(actor, type, objId, new TextBinding(control));
    }

    public void addUpdateUITextHandler(DisplayElement control, short actorLid, byte type, int objId) {
        updateUIHandler.addBindingById(actorLid, type, objId, new TextBinding(control));
    }

    public void addUpdateUIDigitalTextHandler(DisplayElement control, GameActor actor, byte type, int objId, short textId) {
        updateUIHandler.addBinding(actor, type, objId, new DigitalTextBinding(control, textId));
    }

    public void setUpdateUIDigitalText(DisplayElement control, GameActor actor, byte type, int objId, short textId) {
        this.updateUIHandler.setDigitalIndexForActor(control, actor, type, objId, textId);
    }

    public void setUpdateUIDigitalText(DisplayElement control, short actorLid, byte type, int objId, short textId) {
        this.updateUIHandler.setDigitalIndexForId(control, actorLid, type, objId, textId);
    }

    public void addUpdateUIDigitalTextHandler(DisplayElement control, short actorLid, byte type, int objId, short textId) {
        updateUIHandler.addBindingById(actorLid, type, objId, new DigitalTextBinding(control, textId));
    }

    /**
     * Range fixed at minValue to maxValue. The binding is returned so that the caller can keep or
     * change it.
     */
    public ValueBinding addUpdateProgressBarHandler(ProgressTarget gauge, GameActor actor, byte type, int objId,
                                                    int minValue, int maxValue) {
        ValueBinding binding = new ValueBinding(gauge, minValue, maxValue);
        updateUIHandler.addBinding(actor, type, objId, binding);
        return binding;
    }

    public ValueBinding addUpdateProgressBarHandler(ProgressTarget gauge, short actorLid, byte type, int objId,
                                                    int minValue, int maxValue) {
        ValueBinding binding = new ValueBinding(gauge, minValue, maxValue);
        updateUIHandler.addBindingById(actorLid, type, objId, binding);
        return binding;
    }

    /**
     * Maximum taken from another actor's field.
     */
    public ValueBinding addUpdateProgressBarHandler(ProgressTarget gauge, GameActor actor, byte type, int objId,
                                                    GameActor maxActor, byte maxType, int maxObjId) {
        ValueBinding binding = new ValueBinding(gauge, maxActor, maxType, maxObjId);
        updateUIHandler.addBinding(actor, type, objId, binding);
        return binding;
    }

    public ValueBinding addUpdateProgressBarHandler(ProgressTarget gauge, short actorLid, byte type, int objId,
                                                    short maxActorLid, byte maxType, int maxObjId) {
        ValueBinding binding = new ValueBinding(gauge, maxActorLid, maxType, maxObjId);
        updateUIHandler.addBindingById(actorLid, type, objId, binding);
        return binding;
    }

    /**
     * Both ends of the range taken from actor fields, so the gauge follows them as they change.
     */
    public ValueBinding addUpdateProgressBarHandler(ProgressTarget gauge, GameActor actor, byte type, int objId,
                                                    GameActor minActor, byte minType, int minObjId,
                                                    GameActor maxActor, byte maxType, int maxObjId) {
        ValueBinding binding = new ValueBinding(gauge, minActor, minType, minObjId, maxActor, maxType, maxObjId);
        updateUIHandler.addBinding(actor, type, objId, binding);
        return binding;
    }

    public ValueBinding addUpdateProgressBarHandler(ProgressTarget gauge, short actorLid, byte type, int objId,
                                                    short minActorLid, byte minType, int minObjId,
                                                    short maxActorLid, byte maxType, int maxObjId) {
        ValueBinding binding = new ValueBinding(gauge, minActorLid, minType, minObjId, maxActorLid, maxType, maxObjId);
        updateUIHandler.addBindingById(actorLid, type, objId, binding);
        return binding;
    }

    /**
     * The binding takes the three script function names, and becomes the progress sink for every
     * later load.
     */
    public void setJsGameLoadEventHandler(String loadFuncName,
                                          String loadingFuncName, String successFuncName) {
        this.loadProgress = new EventBinding(jsRuntime, loadFuncName,
                loadingFuncName, successFuncName);
    }

    /**
     * Checks the file "record/<id>.si" first, so 3 gives "record/3.si", and asks the ".si" record
     * store only when that file is absent.
     */
    public boolean gameArchiveExist(int recordId) {
        String path = "record/" + recordId + ".si";
        File file = ResourceLoader.getFile(path);
        if (file == null || !file.exists()) {
            return RecordStore.open(".si").exists(recordId);
        }
        return true;
    }

    /**
     * The store delete runs first; if it throws, the file is not deleted and false is returned.
     * True means both steps ran without an exception.
     */
    public boolean deleteGameArchive(int recordId) {
        try {
            RecordStore.open(".si").delete(recordId);
            String path = "record/" + recordId + ".si";
            ResourceLoader.deleteFile(path);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same order as deleteGameArchive, for the ".a" store and file.
     */
    public boolean deleteSuperSystemVariate(int recordId) {
        try {
            RecordStore.open(".a").delete(recordId);
            String path = "record/" + recordId + ".a";
            ResourceLoader.deleteFile(path);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * False when nothing was stored, e.g. before a scene is loaded or on a write error.
     */
    public boolean saveGameArchive() {
        return saveGameArchive(-1);
    }

    /**
     * The archive is saved under archiveRecordId at the given position; -1 is what the no-argument
     * overload passes.
     */
    public boolean saveGameArchive(int recordId) {
        return sceneAddin.getActorManager().save(archiveRecordId, recordId, ".si");
    }

    /**
     * Saves the system variables at position -1 under systemRecordId.
     */
    public boolean saveSuperSystemVariates() {
        return sceneAddin.getActorManager().save(systemRecordId, -1, ".a");
    }

    /**
     * Setting the id already in use does nothing; a new id makes each registered record load if
     * missing.
     */
    public void setGameArchiveRecordID(short recordId) {
        if (archiveRecordId == recordId) return;
        this.archiveRecordId = recordId;
        for (SaveRecord record : saveRecords) {
            record.loadIfMissing();
        }
    }

    public short getGameArchiveRecordID() {
        return archiveRecordId;
    }

    /**
     * Unlike the archive setter this runs even for the same id: it resets the data entries, then
     * reloads the ".a" record.
     */
    public void setSuperSystemVariatesRecordID(short recordId) {
        this.systemRecordId = recordId;
        this.gameDataAddin.resetEntries();
        sceneAddin.getActorManager().load(systemRecordId, -1, ".a");
    }

    public short getSuperSystemVariatesRecordID() {
        return systemRecordId;
    }

    /**
     * Compares only the part of the player UUID before its first '#'. Player "abc#7" matches
     * "abc-1" and also "abcd"; an id with no '#' is compared whole.
     */
    public boolean equalUUID(String uuid) {
        return uuid.startsWith(getPlayerUUID().split("#")[0]);
    }

    @Deprecated
    public int getCurSceneId() {
        return sceneAddin.getCurSceneId();
    }

    @Deprecated
    public int getActorCount(int layerIndex) {
        return sceneAddin.getActorCount(layerIndex);
    }

    public GameActor getActor(int layerIndex) {
        return sceneAddin.getActor(layerIndex);
    }

    @Deprecated
    public GameActor getSceneActor(int id) {
        return sceneAddin.getSceneActor(id);
    }

    /**
     * Shortest form: effect type 0, no callback, event type -1.
     */
    public void showTips(String tips, int color, long progressMaxValue,
                         long totalTime, long showTime, long hideTime, int digitNum) {
        showTips(tips, color, progressMaxValue, totalTime, showTime, hideTime, digitNum, null, -1);
    }

    public void showTips(String tips, int color, long progressMaxValue,
                         long totalTime, long showTime, long hideTime, int digitNum,
                         TipCallback callback, int eventType) {
        FloatTextManager mgr = FloatTextManager.getInstance();
        // The long arguments are cast to int, so values outside int range wrap.
        mgr.showText(tips, (byte) 0, color, (int) progressMaxValue, (int) totalTime,
                (int) showTime, (int) hideTime, digitNum, callback, eventType);
    }

    /**
     * Adds a bar position and width; it delegates to the callback overload with null and -1.
     */
    public void showTips(String tips, int color, long progressMaxValue,
                         long totalTime, long showTime, long hideTime, int digitNum,
                         int barX, int barY, int barWidth) {
        showTips(tips, color, progressMaxValue, totalTime, showTime,
                hideTime, digitNum, barX, barY, barWidth, null, -1);
    }

    public void showTips(String tips, int color, long progressMaxValue,
                         long totalTime, long showTime, long hideTime, int digitNum,
                         int barX, int barY, int barWidth,
                         TipCallback callback, int eventType) {
        FloatTextManager mgr = FloatTextManager.getInstance();
        // This path passes an extra -1 ahead of the bar position and no bar height.
        mgr.showText(tips, (byte) 0, color, (int) progressMaxValue, (int) totalTime,
                (int) showTime, (int) hideTime, digitNum, -1, barX, barY, barWidth, callback, eventType);
    }

    public void showTips(String tips, int color, long progressMaxValue,
                         long totalTime, long showTime, long hideTime, int digitNum,
                         int barX, int barY, int barWidth, int barHeight,
                         TipCallback callback, int eventType) {
        FloatTextManager mgr = FloatTextManager.getInstance();
        mgr.showText(tips, (byte) 0, color, (int) progressMaxValue, (int) totalTime,
                (int) showTime, (int) hideTime, digitNum, barX, barY, barWidth, barHeight, callback, eventType);
    }

    /**
     * The only overload that lets the caller pick the effect type; the others pass 0.
     */
    public void showTips(String tips, byte effectType, int color, long progressMaxValue,
                         long totalTime, long showTime, long hideTime, int digitNum,
                         int barX, int barY, int barWidth, int barHeight,
                         TipCallback callback, int eventType) {
        FloatTextManager mgr = FloatTextManager.getInstance();
        mgr.showText(tips, effectType, color, (int) progressMaxValue, (int) totalTime,
                (int) showTime, (int) hideTime, digitNum, barX, barY, barWidth, barHeight, callback, eventType);
    }

    public void refreshUI() {
        if (uiAddin != null) {
            uiAddin.refresh();
        }
    }

    public void exitGameMessageBox() {
        application.exitApp();
    }

    public void closeApp() {
        application.finishGame();
    }

    public void notifyDestroyed() {
        application.destroyApp();
    }

    public void show(String msg) {
        application.showMessage(msg);
    }

    public void showAds(String msg) {
        application.showAdsBanner(msg);
    }

    public void share() {
        application.shareDefault();
    }

    public void share(String msg) {
        application.shareText(msg);
    }

    public boolean push() {
        return application.isPushEnabled();
    }

    public boolean soundEnableOnEntry() {
        return application.isSoundEnabled();
    }

    public void setSensorEventListener(int sensorType, String jsFuncName) {
        SensorListener sensorListener = hostBridge.getSensor(jsFuncName);
        application.registerSensor(sensorType, sensorListener);
    }

    /**
     * Null clears the exit callback. A name is applied only while none is set, so the first one
     * stays until null clears it.
     */
    public void setExitGameCallback(String jsCallback) {
        if (jsCallback == null) {
            application.setExitCallback((Callback) null);
        } else if (application.getExitCallback() == null) {
            Callback exitCallback = hostBridge.getCallback(jsCallback);
            application.setExitCallback(exitCallback);
        }
    }

    /**
     * Becomes the default callback for the doCharge and watchIncentivizedAds overloads that take
     * no function name.
     */
    public void setJsChargeCallback(String chargeFuncName) {
        this.chargeCallback = new JsChargeListener(jsRuntime, chargeFuncName);
    }

    /**
     * Not incentivized; the result goes to the default charge callback.
     */
    public void doCharge(String orderId, String name, String price,
                         int productId, Object attach) {
        application.charge(orderId, name, price, chargeCallback, productId, attach, false);
    }

    public void doCharge(String orderId, String name, String price,
                         int productId, Object attach, boolean incentivized) {
        application.charge(orderId, name, price, chargeCallback, productId, attach, incentivized);
    }

    /**
     * Uses a callback for this call only; the default set by setJsChargeCallback is left as it is.
     */
    public void doCharge(String orderId, String name, String price,
                         int productId, Object attach, String jsFuncName) {
        ChargeCallback chargeCallback = hostBridge.getChargeCallback(jsFuncName);
        application.charge(orderId, name, price, chargeCallback, productId, attach, false);
    }

    public boolean incentivizedAdIsReady() {
        return application.isIncentivizedAdReady();
    }

    /**
     * Uses the default charge callback, like the one-shot overloads below except for where the
     * callback comes from.
     */
    public boolean watchIncentivizedAds(String description, int productId, Object attach) {
        return application.watchIncentivized(description, productId, attach, chargeCallback);
    }

    /**
     * With a single String after attach, Java picks this overload over the varargs ones, so that
     * String is taken as a function name and not as a parameter.
     */
    public boolean watchIncentivizedAds(String description, int productId, Object attach, String jsFuncName) {
        ChargeCallback chargeCallback = hostBridge.getChargeCallback(jsFuncName);
        return application.watchIncentivized(description, productId, attach, chargeCallback);
    }

    public boolean watchIncentivizedAds(String description, int productId, Object attach, Object... params) {
        return application.watchIncentivized(description, productId, attach, chargeCallback, params);
    }

    public boolean watchIncentivizedAds(String description, int productId, Object attach, String jsFuncName, Object... params) {
        ChargeCallback chargeCallback = hostBridge.getChargeCallback(jsFuncName);
        return application.watchIncentivized(description, productId, attach, chargeCallback, params);
    }

    /**
     * The entered text goes to the named script function through the host bridge.
     */
    public void showInputDialog(String defval, String hint, String jsCallback) {
        InputCallback inputCallback = hostBridge.getInputCallback(jsCallback);
        application.showInputDialog(defval, hint, inputCallback);
    }

    /**
     * The title and content are passed to the Application in the opposite order from this method's
     * parameters.
     */
    public void showMessageBox(String content, String title, String jsCallback) {
        Callback callback = hostBridge.getCallback(jsCallback);
        application.showMessageBox(title, content, callback);
    }

    public void statisticalData(String json, String postType) {
        netAddin.statistic(json, postType, null);
    }

    public void reportingData(String event, Object... keyvals) {
        this.application.reportData(event, keyvals);
    }

    /**
     * The upload result goes to the named script function through a ranking callback from the
     * bridge.
     */
    public void uploadRankingData(String rankingType, String jsonObj, String jsCallback) {
        RankingData rankingData = hostBridge.getRankingData(jsCallback);
        netAddin.uploadRanking(rankingType, jsonObj, rankingData);
    }

    public void viewRankingData(String address) {
        netAddin.viewRanking(address);
    }

    /**
     * defCache is passed through to the net addin unchanged.
     */
    public void uploadData(HashMap<String, String> params, String jsCallback, boolean defCache) {
        RankingData rankingData = hostBridge.getRankingData(jsCallback);
        netAddin.uploadData(params, rankingData, defCache);
    }

    public void getJSONArray(String jsonObj, String jsCallback) {
        Callback callback = hostBridge.getCallback(jsCallback);
        netAddin.getJsonArray(jsonObj, callback);
    }

    public String getPlayerName() {
        return netAddin.getPlayerName();
    }

    public void setPlayerName(String playerName) {
        netAddin.setPlayerName(playerName);
    }

    public String getPlayerUUID() {
        return this.netAddin.getPlayerUUID();
    }

    /**
     * The resource update holds the script runtime and callback name, so the net addin can report
     * back to the script.
     */
    public void updateResource(String key, String url, String jsCallback) {
        ResourceUpdate resourceUpdate = new ResourceUpdate(jsRuntime, key, url, jsCallback);
        netAddin.updateResource(resourceUpdate);
    }

    /**
     * Runs release, reset, init and start in that order; a failure at any step is printed and the
     * remaining steps do not run.
     */
    public void restart() {
        try {
            jsRuntime.release();
            jsRuntime.reset();
            jsRuntime.init();
            jsRuntime.start("hs_main", this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getCustomProperties(Object id, Object name) {
        return application.getCustomProperties(id, name);
    }

    public Object getThirdpartyData(Object id, Object name) {
        return application.getThirdpartyData(id, name);
    }

    public Object invokeThirdpartyInterface(Object api, Object... params) {
        return application.invokeThirdpartyInterface(api, params);
    }

    public DeviceInfo getDeviceInfo() {
        return application.getDeviceInfo();
    }

    public String getAppPackageName() {
        return application.getAppPackageName();
    }

    public String getPlatform() {
        return application.getPlatformType().toString();
    }

    public String getLanguage() {
        return application.getLanguage();
    }

    public String getCountry() {
        return application.getCountry();
    }

    public boolean isNetworkAvailable() {
        return application.isNetworkAvailable();
    }

    public long getRuntime() {
        return this.runtime;
    }

    /**
     * Needs the record made by initialize, and cannot be used after release.
     */
    public void saveRuntime() {
        this.runtimeRecord.save();
    }

    public String getVersion() {
        return "v1.0.0.0385 build-2020.08.21";
    }

    /**
     * Saves the frame counter as a single long under its own record key; reading it overwrites the
     * current count.
     */
    class RuntimeRecord extends SaveRecord {
        @Override
        public void readRecord(DataInputStream dis) throws Exception {
            runtime = dis.readLong();
            System.out.println("read runtime = " + runtime);
        }

        @Override
        public void writeRecord(DataOutputStream dos) throws Exception {
            dos.writeLong(runtime);
            System.out.println("write runtime = " + runtime);
        }

        @Override
        protected String getRecordKey() {
            return ".x7";
        }
    }

    /**
     * Legacy input entry points that do nothing; input goes through the onTouch and key methods.
     */
    public void onLegacyTouchDown(float x, float y) {
    }

    public void onLegacyTouchUp(float x, float y) {
    }

    public void onLegacyGesture(float x0, float y0, float x1, float y1, float ex0, float ey0, float ex1, float ey1) {
    }

    public void onLegacyKey(float moveX, float moveY, int keyCode) {
    }

    public void onLegacyScroll(float x, float y, int dx, int dy) {
    }

    /**
     * The codes passed to onLoadFinished tell the loads apart: 0 for a new game, 1 for a continue,
     * 2 for a scene switch.
     */
    private Runnable sceneLoadedTask = new Runnable() {
        @Override
        public void run() {
            if (loadProgress != null) {
                loadProgress.onLoadFinished(0, LevelMap.getCurrentSprite());
            }
        }
    };
    private Runnable continueLoadedTask = new Runnable() {
        @Override
        public void run() {
            if (loadProgress != null) {
                loadProgress.onLoadFinished(1, LevelMap.getCurrentSprite());
            }
        }
    };
    private Runnable sceneReadyTask = new Runnable() {
        @Override
        public void run() {
            if (loadProgress != null) {
                loadProgress.onLoadFinished(2, LevelMap.getCurrentSprite());
            }
        }
    };
    /**
     * With no progress sink a failed load reports nothing and leaves the app open; with one, the
     * app closes after the failure is reported.
     */
    private Runnable loadFailedTask = new Runnable() {
        @Override
        public void run() {
            if (loadProgress != null) {
                loadProgress.onLoadFailed();
                closeApp();
            }
        }
    };

    private TouchListener mouseListener = new TouchListener() {
        @Override
        public void onTouch(Object sender, MouseEvent args) {
            touchInput.update(args.getX(), args.getY(), args.getMouseType());
        }
    };
    /**
     * Any form event on the game form clears the rotation back to -1.
     */
    private FormListener formCloseListener = new FormListener() {
        @Override
        public void onForm(Object sender, FormEvent args) {
            rotation = -1;
            rotationRadian = -1;
        }
    };
    private PaintListener paintListener = new PaintListener() {
        @Override
        public void onPaint(Object sender, PaintEvent args) {
            gamePaint(sender, args);
        }
    };
    /**
     * Disposing the game form runs gameDispose, which needs the binding group.
     */
    private DisposeListener disposeListener = new DisposeListener() {
        @Override
        public void onDispose(Object sender, EventHub args) {
            gameDispose();
        }
    };
}
