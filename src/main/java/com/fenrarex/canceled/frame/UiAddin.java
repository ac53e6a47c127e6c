/*
 * Owns a bottom-to-top stack of Dialog forms and drives it from render: queued closes are disposed
 * first, queued opens are then initialized and activated, a requested refresh re-activates the
 * topmost live form, visible forms are drawn through the TriggerManager, and floating text, tips,
 * thread-posted tasks and main-loop script runnables follow. dispatchTouch feeds pointer events to
 * the stack from the top down. createDialog reads a dialog resource, whose animation IDs are
 * recorded in loadedAnimationIDs and handed to the animation loader. attach must supply the
 * EventHost, AnimationLoader, CameraController and TriggerManager before forms are rendered or
 * loaded.
 */
package com.fenrarex.canceled.frame;

import com.fenrarex.ui.event.FormEvent;
import com.fenrarex.ui.event.FormListener;
import com.fenrarex.ui.event.MouseEvent;
import com.fenrarex.ui.event.PaintEvent;
import com.fenrarex.ui.util.geom.Point;
import com.fenrarex.engine.core.AddinHost;
import com.fenrarex.engine.graphics.image.ImageResource;
import com.fenrarex.canceled.addin.Addin;
import com.fenrarex.canceled.animation.AnimationLoader;
import com.fenrarex.canceled.effects.text.FloatTextManager;
import com.fenrarex.canceled.effects.text.TextParticlePool;
import com.fenrarex.canceled.platform.GameEngine;
import com.fenrarex.canceled.trigger.state.TriggerManager;
import com.fenrarex.canceled.addin.camera.CameraController;
import com.fenrarex.canceled.addin.script.EventHost;
import com.fenrarex.canceled.addin.script.binding.ScriptButtonListener;
import com.fenrarex.canceled.addin.script.binding.ScriptCanvasListener;
import com.fenrarex.canceled.addin.script.binding.ScriptCheckBoxListener;
import com.fenrarex.canceled.addin.script.binding.ScriptEffectListener;
import com.fenrarex.canceled.addin.script.binding.ScriptEventListener;
import com.fenrarex.canceled.addin.script.binding.ScriptGroupListener;
import com.fenrarex.canceled.addin.script.binding.ScriptImageListener;
import com.fenrarex.canceled.addin.script.binding.ScriptLabelListener;
import com.fenrarex.canceled.addin.script.binding.ScriptMovieListener;
import com.fenrarex.canceled.addin.script.binding.ScriptPanelListener;
import com.fenrarex.canceled.addin.script.binding.ScriptRunnable;
import com.fenrarex.canceled.addin.script.binding.ScriptSharedHandle;
import com.fenrarex.canceled.addin.script.binding.ScriptSliderListener;
import com.fenrarex.canceled.addin.script.binding.ScriptTextFieldListener;
import com.fenrarex.canceled.addin.script.binding.ScriptTimerListener;
import com.fenrarex.transfer.graphics.Canvas;
import com.fenrarex.transfer.platform.ResourceLoader;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * UI总插件，集成了Addin基类的能力
 */
public final class UiAddin extends Addin
{
    /**
     * Set by each constructor call and cleared by dispose, so getInstance reflects the most
     * recently built addin that has not been disposed.
     */
    private static UiAddin instance;
    
    /**
     * Throws instead of returning null, so a call before construction or after dispose fails at
     * once with a NullPointerException.
     */
    public static UiAddin getInstance()
    {
        if(instance==null)
            throw new NullPointerException("UIAddin未初始化!");
        return instance;
    }
    
    /**
     * Every collection that hasNullState checks is created here, so render only waits for attach
     * to supply the TriggerManager; sharedHandles stays null until loadImageInto first needs it.
     */
    public UiAddin()
    {
        instance = this;
        forms = new ArrayList<Dialog>();
        runnables = new ArrayList<Runnable>();
        eventArgs = new FormEvent();
        screenMouseEventArgs = new MouseEvent();
        localMouseEventArgs = new MouseEvent();
        renderContext = new PaintEvent();
        loadedAnimationIDs = new ArrayList<Short>();
        pendingForms = new ArrayList<Dialog>();
        disposingForms = new ArrayList<Dialog>();
        mouseDownPoints = new Hashtable<Integer, Point>();
        mainloopRunnables = new ArrayList<ScriptRunnable>();
        tipManager = new TextParticlePool();
    }
    
    public void addTipText(int x, int y, String text, long time, byte btype, byte vtype, short width, short height, short bx, short by)
    {
    	tipManager.spawn(x, y, text, time, 16777215L, btype, vtype, width, height, bx, by);
    }

    public void clearTipText()
    {
        tipManager.recycleAll();
    }

    private boolean refreshPending = false;                                 //激活窗口待刷新

    private EventHost scriptHost;
    private CameraController resources;
    
    /**
     * Index 0 is the bottom of the stack: render paints from the start of the list, while touch
     * dispatch and re-activation search from the end.
     */
    private List<Dialog> forms;
    /**
     * Guarded by its own monitor in post and render, so other threads may post while render drains
     * it.
     */
    private List<Runnable> runnables;                                    //延后运行的事件
    private FormEvent eventArgs;

    private TriggerManager renderer;
    
    /**
     * Receives cancel events; while it is null no form is drawn and touch dispatch is skipped.
     */
    private Dialog activeForm;
    private MouseEvent screenMouseEventArgs;
    private MouseEvent localMouseEventArgs;
    private PaintEvent renderContext;
    
    /**
     * One-shot filter: readAnimationIDs drops these IDs from the next dialog it reads, then resets
     * this to null.
     */
    private short[] donotLoadAnimationIDs;
    private List<Short> loadedAnimationIDs;                                 //保存全部ui需要用到的动画id,用于安全删除
    
    private List<Dialog> pendingForms;                                      //待激活窗口
    private List<Dialog> disposingForms;                                    //待卸载窗口
    private Hashtable<Integer, Point> mouseDownPoints;	//鼠标按下时,记录触点id与位置的对应关系
    
    private List<ScriptRunnable> mainloopRunnables; //主循环中执行的任务
    
    /**
     * Lets render skip the lock when nothing is queued; it is only changed inside the runnables
     * lock.
     */
    private int pendingRunnableCount;                                       //待办事件数
    
    private Hashtable<String, ImageResource.SharedHandle> sharedHandles;         //跨脚本共享的动画图片handle
    private TextParticlePool tipManager;//提示文字管理器

    /**
     * The task runs inside the next render call that finds a non-empty form stack, after the forms
     * are drawn.
     */
    public void post(Runnable r)
    {
        synchronized (runnables)
        {
        	runnables.add(r);
        	pendingRunnableCount++;
        }
    }

    public void addMainloopRunnable(String name)
    {
        insertMainloopRunnable(name, 0);
    }
    
    /**
     * Does nothing if a runnable matching name already exists. The new runnable goes to list
     * position index (clamped to the list).
     */
    public void insertMainloopRunnable(String name,int index)
    {
        // Duplicate names are rejected before insertion. Clamp example: with two runnables queued,
        // index 5 lands at position 2, the end of the list, so it runs first; index -1 lands at
        // position 0. The unclamped index is still passed to the ScriptRunnable.
        for (ScriptRunnable r : mainloopRunnables)
        {
            if (r.matches(name))
                return;
        }
        // runMainloopRunnables walks the list from the end, so the runnable at position 0 runs
        // last in each pass.
        mainloopRunnables.add(Math.max(0, Math.min(index, mainloopRunnables.size())), new ScriptRunnable(scriptHost, name, index));
    }

    /**
     * Only flags the first match and leaves the list itself untouched; runMainloopRunnables
     * disposes and drops the flagged entry on its next pass.
     */
    public void removeMainloopRunnable(String name)
    {
        for (ScriptRunnable r : mainloopRunnables)
        {
            if (r.matches(name))
            {
                r.removed = true;
                break;
            }
        }
    }

    /**
     * Only the first match changes; nothing happens when no runnable matches name.
     */
    public void setMainloopRunnablePause(String name,boolean paused)
    {
        for (ScriptRunnable r : mainloopRunnables)
        {
            if (r.matches(name))
            {
                // The runnable stays in the list; runMainloopRunnables does not read this flag
                // itself and still calls run on a paused entry.
                r.paused = paused;
                break;
            }
        }
    }

    /**
     * Only updates bookkeeping and does not dispose the animation. The ID survives if any form in
     * the stack or the pending queue that is not queued for disposal still uses it. The Short
     * parameter makes remove(Object) delete by value; a null id fails when unboxed for
     * containsAnimation.
     */
    public void removeAnimationIfUnused(Short id)
    {
    	boolean has = containsAnimation(forms, id);
    	if (!has)
    	{
    		has = containsAnimation(pendingForms, id);
    	}
    	if (!has)
    	{
    		loadedAnimationIDs.remove(id);
    	}
    }

    private boolean containsAnimation(List<Dialog> list, short id)
    {
        for (Dialog d : list)
        {
            if (!disposingForms.contains(d) && d.usesAnimation(id))
            {
                return true;
            }
        }
        return false;
    }

    public List<Dialog> getForms()
    {
        return forms;
    }

    public void addPendingForm(Dialog form)
    {
        if (!pendingForms.contains(form))
            pendingForms.add(form);
    }

    public void refresh()
    {
    	refreshPending = true;
    }

    /**
     * Queues form and everything above it for disposal, which removePendingForms carries out on
     * the next render; only the forms above get close() here. Example: with stack [A, B, C, D],
     * closeFormsAbove(B) queues B, then D and C, closing D before C. A form not in the stack is
     * still queued on its own.
     */
    public void closeFormsAbove(Dialog form)
    {
        if (!disposingForms.contains(form))
            disposingForms.add(form);
        int i = forms.size();
        int index = forms.indexOf(form);
        if (index != -1)
        {
            Dialog above;
            for (i -= 1; i > index; i--)
            {
                above = forms.get(i);
                if (!disposingForms.contains(above))
                {
                    disposingForms.add(above);
                }
                above.close();
            }
        }
    }

    /**
     * Each queued form, in queue order, joins the top of the stack if absent and becomes
     * activeForm, so the last one queued ends up active. size() is re-read each iteration, so
     * forms queued during initialize or activate are handled in the same pass before the queue is
     * cleared.
     */
    private void addPendingForms()
    {
        if (pendingForms.size() == 0)
            return;
        Dialog form;
        for (int i = 0; i < pendingForms.size(); i++)
        {
            form = pendingForms.get(i);
            if (form==null||form.isDisposed())
                continue;
            // A hidden form shown again is still in the stack: it is activated, not stacked twice.
            if (!forms.contains(form))
                forms.add(form);
            activeForm = form;
            activeForm.initialize(eventArgs);
            activeForm.activate(eventArgs);
            renderer.execute();
        }
        pendingForms.clear();
    }

    /**
     * Runs before addPendingForms in render, so a form opened in the same frame wins activation
     * over one uncovered by a close. Only when something was queued for disposal, activeForm is
     * reset and given to the topmost remaining non-null form that is not closing, which is
     * re-activated and refreshed; if none qualifies, activeForm stays null.
     */
    private void removePendingForms()
    {
        if (disposingForms.size() == 0)
            return;
        for (Dialog form : disposingForms)
        {
            if (!form.isDisposed())
                form.dispose();
            forms.remove(form);
        }
        disposingForms.clear();
        activeForm = null;
        for (int i = forms.size() - 1; i > -1; i--)
        {
            Dialog form = forms.get(i);
            if(form==null||form.isClosing())
                continue;
            activeForm = form;
            activeForm.activate(eventArgs);
            renderer.execute();
            activeForm.refresh();
            break;
        }
    }
    
    //重新设置激活窗口时,找到最上的激活窗口
    private Dialog findTopActiveForm()
    {
    	for(int i=forms.size()-1;i>-1;i--)
    	{
    		Dialog dialog = forms.get(i);
    		if(dialog==null) continue;
    		if(dialog.isDisposed()||dialog.isClosing())
    			continue;
    		return dialog;
    	}
    	return null;
    }
    
    
    /**
     * True before attach supplies the TriggerManager and after dispose nulls the fields, so render
     * is a no-op in both states.
     */
    private boolean hasNullState()
    {
    	return forms==null||renderContext==null||
    	renderer==null||runnables==null||
    	disposingForms==null||pendingForms==null||
    	mainloopRunnables==null||tipManager==null;
    }
    
    /**
     * When the stack is empty after the queues are applied, the method returns before drawing tips
     * and before running posted or main-loop runnables, so none of those happen until a form
     * exists.
     */
    public void render(Canvas graphics, boolean shouldUpdate)
    {
    	if(hasNullState()) return;
        removePendingForms();
        addPendingForms();
        if (forms.size() == 0)
            return;
        if(refreshPending)
        {
        	refreshPending = false;
        	// Activation repeats only when the top form changed; a refresh with the same top form
        	// does nothing beyond clearing the flag.
        	Dialog topForm = findTopActiveForm();
        	if(topForm!=null&&activeForm!=topForm)
        	{
        		activeForm = topForm;
        		activeForm.activate(eventArgs);
                renderer.execute();
        	}
        }
        
        // The canvas clip is copied into renderContext so each form's beforePaint sees the region
        // being drawn this pass.
        int ox = graphics.getClipX(), oy = graphics.getClipY();
        int cw = graphics.getClipWidth(), ch = graphics.getClipHeight();
        renderContext.setGraphics(graphics);
        renderContext.setClip(ox, oy, cw, ch);
        
        // Forms are painted from the bottom of the stack up, so higher forms cover lower ones;
        // null, disposed, closing and hidden forms are skipped.
        if (activeForm != null)
        {
            for (Dialog form : forms)
            {
                if (form==null||form.isDisposed() || form.isClosing() || !form.isVisible())
                    continue;
                form.beforePaint(renderContext);
                renderer.draw(graphics, form);
            }
        }
        
        FloatTextManager.getInstance().render(graphics);
        tipManager.draw(graphics, 0, 0);
        
        // The counter is checked without the lock as a cheap skip. Running under the lock makes
        // post on other threads wait until the batch is cleared.
        if (pendingRunnableCount > 0)
        {
            synchronized (runnables)
            {
                for (final Runnable runnable : runnables)
                    runnable.run();
                runnables.clear();
                pendingRunnableCount = 0;
            }
        }
        
        runMainloopRunnables();
    }

    /**
     * Walks from the end so remove(i) only shifts entries already visited. Example: list [A, B, C]
     * runs C, B, then A; if B is flagged removed, it is disposed and dropped instead of run.
     */
    private void runMainloopRunnables()
    {
    	ScriptRunnable r;
        for (int i = mainloopRunnables.size() - 1; i > -1; i--)
        {
            r = mainloopRunnables.get(i);
            if (r.removed)
            {
                r.dispose();
                mainloopRunnables.remove(i);
                continue;
            }
            r.run();
        }
    }
    
    public void dispatchCancelEvent()
    {
    	if(activeForm!=null)
    		activeForm.handleEvent(FormEvent.CANCEL);
    }
    
    //返回当前激活窗口
    public Dialog getActiveForm()
    {
    	return activeForm;
    }
    
    /**
     * The canvas of the frame being rendered (set at each render pass).
     */
    public Canvas getGraphics()
    {
    	return renderContext.getGraphics();
    }
    
    public MouseEvent getScreenMouseEventArgs()
    {
    	return screenMouseEventArgs;
    }
    
    /**
     * Type 0 is down, 1 is up and 2 is move; other values only update screenMouseEventArgs. Forms
     * are visited from the top of the stack down, skipping closing, hidden or disposed ones, and
     * localMouseEventArgs is reused for every form with the same screen coordinates.
     */
    public void dispatchTouch(int type, int x, int y, int dx, int dy, int pointerId)
    {
        if(activeForm==null||screenMouseEventArgs==null)
        	return;
        boolean handled;
        screenMouseEventArgs.set(x, y, type);
        //判断down，move，up
        switch(type)
        {
        case 0://按下时,记录触点id与位置的对应关系,同时把事件扔给下部ui
            mouseDownPoints.put(pointerId, new Point(x, y));
        	for (int i = forms.size()-1; i > -1; i--)
            {
            	Dialog form = forms.get(i);
            	if(form.isClosing())
                	continue;
                if(form.isVisible()&&!form.isDisposed())
                {
                	localMouseEventArgs.set(x, y, type);
                    handled = form.onMouseDown(localMouseEventArgs, pointerId);
                    //事件被处理且不穿透,或未被处理且不向外穿透时停止传递
                    if(handled&&!form.isMousePenetrate()||!handled&&!form.isMousePenetrateOutside())
                    	break;
                }
            }
            break;
        // Up reaches every visible form with no stop rule, so all of them can end a press even if
        // only one handled the down.
        case 1://抬起时,清理触点特征,同时把事件扔给下部ui
            mouseDownPoints.remove(pointerId);
            for (int i = forms.size()-1; i > -1; i--)
            {
            	Dialog form = forms.get(i);
            	if(form.isClosing())
                	continue;
                if(form.isVisible()&&!form.isDisposed())
                {
                	localMouseEventArgs.set(x, y, type);
                    form.onMouseUp(localMouseEventArgs, pointerId);
                }
            }
            break;
        case 2://移动时,逐级向上，根据记录的触点将动作扔给被按下的ui
        	Point p = mouseDownPoints.get(pointerId);
        	if(p==null) return;
        	localMouseEventArgs.set(x, y, type);
        	// mx and my are the total offset from the recorded down point, while dx and dy are
        	// passed through as given. Example: a down at (100, 50) and a move to (130, 45) give
        	// mx = 30 and my = -5.
        	int mx = x-p.getX();
        	int my = y-p.getY();
            for (int i = forms.size()-1; i > -1; i--)
            {
            	Dialog form = forms.get(i);
            	if(form.isClosing())
            		continue;
            	if(form.isVisible()&&!form.isDisposed())
                {
            		handled = form.onMouseMove(localMouseEventArgs, pointerId, mx, my, dx, dy);
                    //事件被处理且不穿透,或未被处理且不向外穿透时停止传递
                    if(handled&&!form.isMousePenetrate()||!handled&&!form.isMousePenetrateOutside())
                    	break;
                }
            }
            break;
        }
    }
    
    /**
     * Each call supplies one dependency chosen by the runtime type of data, so one call per
     * dependency is needed; data of any other type is ignored.
     */
    @Override
    public void attach(AddinHost sender, Object data)
    {
    	if(data instanceof EventHost)
        	scriptHost = (EventHost)data;           //事件宿主
        else if(data instanceof AnimationLoader)
        {
        	// The loader is opened on the path of folder index 7, the same folder the animation
        	// overrides below pass as ResourceLoader.folders[7].
        	StringBuilder builder = ResourceLoader.finishPath(ResourceLoader.appendFolder(new StringBuilder(), (byte) 7));
        	loader = ((AnimationLoader)data).open(builder.toString());               //动画加载器
        }
        else if(data instanceof CameraController)
        	resources = (CameraController)data;     //资源管理器
        else if(data instanceof TriggerManager)
        	renderer = (TriggerManager)data;          //绘图管理器
    }
    @Override
    public void init(GameEngine engine)
    {
    	super.register(this);
    }
    /**
     * After this, getInstance throws and hasNullState makes render a no-op. Forms in the stack are
     * disposed unless already disposed, while forms that are only in pendingForms are dropped from
     * the list without dispose.
     */
    @Override
    public void dispose()
    {
        runnables.clear();
        runnables = null;
        eventArgs = null;
        screenMouseEventArgs = null;
        localMouseEventArgs = null;
        renderContext.dispose();
        renderContext = null;
        loader = null;
        
        for (Dialog form : forms)
        {
        	if(!form.isDisposed())
        		form.dispose();
        }
        forms.clear();
        forms = null;
        
        loadedAnimationIDs.clear();
        loadedAnimationIDs = null;

        pendingForms.clear();
        pendingForms = null;
        disposingForms.clear();
        disposingForms = null;

        mouseDownPoints.clear();
        mouseDownPoints = null;
        
        mainloopRunnables.clear();
        mainloopRunnables = null;
        
        scriptHost = null;
        renderer = null;
        resources = null;
        
        if(sharedHandles!=null)
        {
        	sharedHandles.clear();
        	sharedHandles = null;
        }
        
        instance = null;
        
        FloatTextManager.getInstance().dispose();
        tipManager.dispose();
        tipManager = null;
    }

    /**
     * Type 8 and any unlisted code return null, which makes readControl fail with a
     * NullPointerException.
     */
    private UiControl createControl(byte type)
    {
        // Codes are the control-type byte that readControl reads first; code 4 yields a Dialog,
        // which createDialog requires at the root of a dialog resource.
        switch (type)
        {
            case 1:
                return new PictureBox();
            case 2:
                return new LabelBox();
            case 3:
                return new CoordinateArgs();
            case 4:
                return new Dialog();
            case 5:
                return new TextInput();
            case 6:
                return new DialogOption();
            case 7:
                return new ScrollView();
            case 9:
                return new Container();
            case 10:
                return new AnimationView();
            case 11:
                return new ProgressTarget();
            case 12:
                return new ActionButton();
        }
        return null;
    }
    
    /**
     * Replaces any earlier filter; passing no IDs stores an empty array, which excludes nothing
     * but still sends readAnimationIDs down its filtering path.
     */
    public void setDonotLoadAnimationIDs(short...ids)
    {
    	this.donotLoadAnimationIDs = ids;
    }
    
    /**
     * Reads the resource as an animation ID block followed by a control tree whose root must be a
     * Dialog. Exceptions are printed, not thrown, and a failure while reading leaves null to be
     * returned. This method does not put the returned form on the stack.
     */
    public Dialog createDialog(String resourceId)
    {
        Dialog form = null;
        try
        {
        	StringBuilder sb = new StringBuilder();
        	sb = ResourceLoader.appendFormPath(sb, resourceId);
        	//读取资源
            InputStream is = ResourceLoader.openStream(sb.toString());
            sb=sb.delete(0, sb.length());
            DataInputStream dis = new DataInputStream(is);
            //读取动画id与form
            try
            {
                short[] ids = readAnimationIDs(dis);
                form = (Dialog)readControl(dis);
                form.setAnimationIDs(ids);
            }
            finally
            {
                // The stream is closed even when reading fails; the outer catch then handles the
                // exception.
                dis.close();
            }

            // The load listener fires a script event named after the sender: for a sender whose
            // toString gives "shop", the event is "shop_onLoad". Script exceptions are printed so
            // they don't escape the form's load.
            form.setLoadListener(new FormListener()
            {
            	@Override
            	public void onEvent(Object sender, FormEvent e)
            	{
            		try
            		{
            			scriptHost.fireEvent(sender.toString() + "_onLoad", sender, e);
            		}
            		catch (Exception ex)
            		{
            			ex.printStackTrace();
            		}
            	}
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return form;
    }
    
    //判断动画是否可加载
    private boolean isAnimationLoadable(short id)
    {
    	if(donotLoadAnimationIDs==null)
    		return true;
		for(short skipped:donotLoadAnimationIDs)
		{
			if(skipped==id)
				return false;
		}
		return true;
	}

    /**
     * Format: a short count, then count short IDs. Without a filter every ID is kept in stream
     * order; with one, excluded IDs are dropped. Example: count 3 with IDs 10, 11, 12 and filter
     * {11} returns [10, 12] and adds 10 and 12 to loadedAnimationIDs. A negative count fails when
     * the array or list is sized.
     */
    private short[] readAnimationIDs(DataInputStream dis) throws Exception
    {
        short count = dis.readShort();
        short[] animationIDs=null;
        List<Short> loadable = null;
        if(donotLoadAnimationIDs==null)
        	animationIDs = new short[count];
        else
        	loadable = new ArrayList<Short>(count);
        
        short animationID;
        for (short i = 0; i < count; i++)
        {
        	animationID = dis.readShort();
        	if(donotLoadAnimationIDs==null)
        	{
        		animationIDs[i] = animationID;
        		if (!loadedAnimationIDs.contains(animationID))
                    loadedAnimationIDs.add(animationID);
        	}
    		else if(isAnimationLoadable(animationID))
    		{
    			loadable.add(animationID);
    		}
        }
        
        if(loadable!=null)
        {
        	animationIDs = new short[loadable.size()];
            for (int i=0;i<animationIDs.length;i++)
            {
            	short id = loadable.get(i);
            	animationIDs[i] = id;
            	if (!loadedAnimationIDs.contains(id))
                    loadedAnimationIDs.add(id);
            }
            loadable.clear();
            loadable = null;
        }
        
        // The loader receives the whole loadedAnimationIDs list, not only this dialog's IDs.
        loader.loadTracks(ResourceLoader.folders[7], loadedAnimationIDs, true);
        donotLoadAnimationIDs = null;
        return animationIDs;
    }
    
    
    /***********************************覆写和屏蔽父类动画方法,支持向其中添加动画id*******************************************/
    @Override
    public boolean loadAnimation(short animationID)
    {
    	if (!loadedAnimationIDs.contains(animationID))
            loadedAnimationIDs.add(animationID);
        return loadAnimation(animationID,true,true);
    }
    /**
     * Each dispose override removes the ID from loadedAnimationIDs before delegating, even if a
     * form still uses it; removeAnimationIfUnused is the variant that checks first.
     */
    @Override
    public void disposeAnimation(short animationID)
    {
        // The cast makes remove(Object) delete by value; a plain short would widen to int and call
        // remove(int), deleting by index.
        loadedAnimationIDs.remove((Short)animationID);
        super.disposeAnimation(animationID);
    }
    @Override
    public void disposeAnimation(short animationID, boolean sync)
    {
        loadedAnimationIDs.remove((Short)animationID);
        super.disposeAnimation(animationID, sync);
    }
    
    @Override
    public boolean loadAnimation(short animationID, boolean unlock, boolean sync)
    {
    	if (!loadedAnimationIDs.contains(animationID))
            loadedAnimationIDs.add(animationID);
        // Loading is redirected to folder 7, the same folder the loader was opened on in attach.
        return super.loadAnimationFrom(ResourceLoader.folders[7], animationID, unlock, sync);
    }
    /**
     * Pre-adds the IDs, then defers to the three-argument overload, which adds them again; the
     * contains checks make the second pass a no-op.
     */
    @Override
    public boolean loadAnimations(short... animationIDs)
    {
    	for (int i=0;i<animationIDs.length;i++)
        {
            short animationID = animationIDs[i];
            if (!loadedAnimationIDs.contains(animationID))
                loadedAnimationIDs.add(animationID);
        }
    	return loadAnimations(true,true,animationIDs);
    }
    @Override
    public boolean loadAnimations(boolean unlock, boolean sync, short... animationIDs)
    {
        for (int i = 0; i < animationIDs.length; i++)
        {
            short animationID = animationIDs[i];
            if (!loadedAnimationIDs.contains(animationID))
                loadedAnimationIDs.add(animationID);
        }
        return super.loadAnimationsFrom(ResourceLoader.folders[7], unlock, sync, animationIDs);
    }
    @Override
    public void disposeAnimations(short... animationIDs)
    {
        for (short animationID : animationIDs)
        {
            loadedAnimationIDs.remove((Short)animationID);
        }
        super.disposeAnimations(animationIDs);
    }
    @Override
    public void disposeAnimations(boolean sync, short... animationIDs)
    {
        for (short animationID : animationIDs)
        {
            loadedAnimationIDs.remove((Short)animationID);
        }
        super.disposeAnimations(sync, animationIDs);
    }
    
    @Override
    public void loadMLGs(int...mlgIDs)
    {
        super.loadMLGsFrom(ResourceLoader.folders[7], mlgIDs);
    }
    
    
    /**
     * Reads one type byte, builds the matching control and lets it read its own data, returning
     * whatever load returns.
     */
    public UiControl readControl(DataInputStream dis) throws Exception
    {
        UiControl c = createControl(dis.readByte());
        return c.load(dis);
    }

    /**
     * With a share name, one ScriptSharedHandle per name is created on first use and reused
     * afterwards. If setImage reports that the image was not kept, it is released here; when kept,
     * the control is left holding it.
     */
    public void loadImageInto(String imageName, UiControl ui, int aid, int fid, boolean dispose, String shareName)
    {
        ImageResource image = resources.loadImage(imageName);
        ImageResource.SharedHandle share = null;
        if (shareName != null)
        {
            if (sharedHandles == null)
                sharedHandles = new Hashtable<String, ImageResource.SharedHandle>();
            share = sharedHandles.get(shareName);
            if (share == null)
            {
            	share = new ScriptSharedHandle(scriptHost, shareName);
                sharedHandles.put(shareName, share);
            }
        }
        boolean kept = ui.setImage(image, aid, fid, dispose, share);
        if (!kept)
            image.release();
    }

    public void loadDataInto(String dataName, UiControl ui)
    {
        ui.setData(resources.loadData(dataName));
    }

    /**
     * Each factory binds a new script listener to scriptHost by name, so attach must have supplied
     * the EventHost first; the For variants also pass an owner, where the plain ones pass null.
     */
    public ScriptEventListener createEventListener(String listener)
    {
        return new ScriptEventListener(scriptHost, listener);
    }
    public ScriptLabelListener createLabel(String listener)
    {
        return new ScriptLabelListener(scriptHost, listener);
    }
    public ScriptImageListener createImage(String listener)
    {
        return new ScriptImageListener(scriptHost, listener);
    }
    public ScriptButtonListener createButton(String listener)
    {
        return new ScriptButtonListener(scriptHost,null, listener);
    }
    
    public ScriptButtonListener createButtonFor(Object owner,String listener)
    {
        return new ScriptButtonListener(scriptHost,owner, listener);
    }
    
    public ScriptCheckBoxListener createCheckBox(String listener)
    {
        return new ScriptCheckBoxListener(scriptHost, listener);
    }
    public ScriptPanelListener createPanel(String listener)
    {
        return new ScriptPanelListener(scriptHost, listener);
    }
    public ScriptTimerListener createTimer(String listener)
    {
        return new ScriptTimerListener(scriptHost,null, listener);
    }
    
    public ScriptTimerListener createTimerFor(Object owner,String listener)
    {
        return new ScriptTimerListener(scriptHost,owner, listener);
    }
    
    public ScriptSliderListener createSlider(String listener, int interval)
    {
        return new ScriptSliderListener(scriptHost,null, listener, interval);
    }
    
    public ScriptSliderListener createSliderFor(Object owner,String listener, int interval)
    {
        return new ScriptSliderListener(scriptHost,owner, listener, interval);
    }
    
    public ScriptTextFieldListener createTextField(String listener)
    {
        return new ScriptTextFieldListener(scriptHost, listener);
    }
    public ScriptGroupListener createGroup(String listener)
    {
        return new ScriptGroupListener(scriptHost, listener);
    }
    public ScriptCanvasListener createCanvas(String listener)
    {
        return new ScriptCanvasListener(scriptHost, listener);
    }
    
    public ScriptEffectListener createEffect(String listener)
    {
    	return new ScriptEffectListener(scriptHost, listener);
    }
    
    public ScriptMovieListener createMovie(String listener)
    {
    	return new ScriptMovieListener(scriptHost, listener);
    }
}
