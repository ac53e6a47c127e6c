// The sample game's main script. The engine is the global "engine"; its public methods are the
// script's API.
engine.debugPrint("hs_main: " + engine.getText(0) + ", engine " + engine.getVersion()
        + ", screen " + engine.getVirtualWidth() + "x" + engine.getVirtualHeight());

function onLoadStep(progress) {
    engine.debugPrint("hs_main: loading " + progress + "%");
}

// type: 0 new game, 1 continued game, 2 scene switch
function onLoadFinished(type, hero) {
    engine.debugPrint("hs_main: scene " + engine.getCurSceneId() + " loaded (" + type
            + "), hero at " + hero.getX() + "," + hero.getY());
    if (type == 2) {
        // a scene switch hid the game form for the door's question
        engine.getCurrentForm().showDialog();
        hud.showDialog();
        return;
    }
    // the game form paints the loaded scene; a held touch on it walks the hero
    engine.showGameEngineForm();
    engine.setGameMouseEventControl(engine.getCurrentForm());
    hud = engine.getUIAddin().createDialog("hud.u");
    hud.showDialog();
    startJobs();
}

function onLoadFailed() {
    engine.debugPrint("hs_main: scene load failed");
}

// the title bar form (ui/hud.u); its root is named "hud"
var hud = null;

function hud_onLoad(form, event) {
    engine.debugPrint("hs_main: form " + form + " shown");
}

// the door's question (ui/1.u), shown when the hero stands on the door of scene 0
function door_onLoad(form, event) {
    engine.debugPrint("hs_main: the door asks");
}

// ---- the jobs: each starts at its own frame (engine.frameCount) after the first scene is loaded ----
var jobs = [[50, "job_scene"], [100, "job_forms"], [200, "job_events"], [300, "job_battle"],
        [400, "job_inventory"], [450, "job_bindings"], [500, "job_services"], [560, "job_save"]];
var jobsStarted = false;
function startJobs() {
    if (jobsStarted) return;
    jobsStarted = true;
    for (var i = 0; i < jobs.length; i++) {
        engine.getTimerAddin().setTimer(jobs[i][1], Math.max(1, jobs[i][0] - engine.frameCount), false);
    }
}

// ---- job_scene (issue 9): frames 50-99 ----
function job_scene() {
}

// ---- job_forms (issue 11): frames 100-199 ----
// ui/forms.u holds one control of each kind; its OK button calls forms_onOk, a tap on its text
// input asks the host for a text. Then the hero runs the event script data/forms.pa: a message of
// two pages (ui/11.u), a choice (ui/12.u) and a shop (ui/13.u) selling goods 0 and 1.
var formsHero;
function job_forms() {
    formsHero = engine.getSceneActor(0);
    formsHero.setProperty(16, 100);                 // property 16: the hero's money
    engine.getUIAddin().createDialog("forms.u").showDialog();
}

function forms_onLoad(form, event) {
    var names = [];
    (function walk(c) {
        var children = c.getControls();
        for (var i = 0; children != null && i < children.size(); i++) {
            var child = children.get(i);
            names.push(child.getName() + ":" + child.getClass().getSimpleName());
            walk(child);
        }
    })(form);
    engine.debugPrint("forms: form " + form + " shown at frame " + engine.frameCount + ": " + names.join(" "));
    form.getControl("progress").setValues(0, 100, 60);
    form.getControl("ok").addMouseUp("forms_onOk");
    form.getControl("input").addMouseUp("forms_onInputTap");
}

function forms_onInputTap(control, event) {
    engine.showInputDialog(control.getText(), "Your name", "forms_onInput");
}

function forms_onInput(text) {
    engine.debugPrint("forms: input dialog answered " + text);
    engine.getUIAddin().getActiveForm().getControl("input").setText(text);
}

function forms_onOk(control, event) {
    engine.debugPrint("forms: button " + control.getName() + " clicked at frame " + engine.frameCount);
    var scripts = engine.getScriptAddin().loadParticles("data/forms.pa");
    formsHero.setScript(scripts[0]);
    formsHero.execute(engine.getScriptAddin());
}

function message_onLoad(form, event) {
    engine.setNoInteractiveDialogForm(11, form, form.getControl("text"), form.getControl("face"),
            form.getControl("name"));
    form.getControl("text").addMouseUp("forms_onPage");
    formsPage = 1;
    engine.debugPrint("forms: message shown at frame " + engine.frameCount);
}

var formsPage;
function forms_onPage(control, event) {
    engine.debugPrint("forms: message page " + formsPage++ + " tapped at frame " + engine.frameCount);
}

function choice_onLoad(form, event) {
    engine.setInteractiveDialogForm(form, form.getControl("prompt"), form.getControl("options"));
    engine.debugPrint("forms: choice " + form.getControl("prompt").getText() + " shown at frame " + engine.frameCount);
}

function shop_onLoad(form, event) {
    var goods = form.getControl("goods");
    engine.setShoppingForm(goods, null, 0, 0);
    for (var i = 0; i < goods.getControls().size(); i++) {
        goods.getControls().get(i).addMouseUp("forms_buy");
    }
    forms_showMoney(form);
    engine.debugPrint("forms: shop shown at frame " + engine.frameCount + ", choice answered "
            + engine.getGameDataAddin().getTables()[0].getState());
}

function forms_showMoney(form) {
    form.getControl("money").setText("Money " + formsHero.getProperty(16));
}

function forms_buy(control, event) {
    var goods = control.getTag();
    var money = formsHero.getProperty(16);
    if (money < goods.getPrice()) {
        engine.debugPrint("forms: " + goods.getName() + " for " + goods.getPrice() + " refused, money " + money);
        return;
    }
    formsHero.setProperty(16, money - goods.getPrice());
    formsHero.addGoods(goods, 1);
    forms_showMoney(control.getParentForm());
    engine.debugPrint("forms: bought " + goods.getName() + " for " + goods.getPrice() + ", money "
            + formsHero.getProperty(16) + ", " + goods.getName() + " x" + goods.getCount());
}

function forms_scriptDone() {
    engine.showMessageBox("Thanks for shopping", "Shop", "forms_onMessageBox");
}

function forms_onMessageBox(ok) {
    engine.debugPrint("forms: message box answered " + ok + ", back in the main handler "
            + engine.isMainScene() + " at frame " + engine.frameCount);
}

// ---- job_events (issue 12): frames 200-299 ----
// A held touch (input.txt) walks the hero onto the sage (object 2), whose map event script 1 runs
// while its condition "variate 0 == 0" holds: a message (ui/20.u; a tap closes it), variate 0 set
// to 1, 2 potions given, each followed by a script call that prints its result. Standing on the
// sage afterwards, the condition fails and the script is skipped. The monster (object 3) patrols
// by its controller script/3.sc. The script's last call opens ui/events.u, where the two guide
// steps of data/guide.bin fire on its controls in turn; a tap on each control advances the guide.
var eventsHero, eventsMonster;
function job_events() {
    eventsHero = engine.getSceneActor(0);
    eventsMonster = engine.getSceneActor(3);
    eventsHero.setPosition(400, 256);
    engine.debugPrint("events: scene " + engine.getCurSceneId() + ", hero at " + eventsHero.getX() + ","
            + eventsHero.getY() + ", " + events_state() + ", monster at " + eventsMonster.getX() + ","
            + eventsMonster.getY());
    engine.getTimerAddin().setTimer("events_check", 90, false);
}

function events_state() {
    return "variate 0 = " + engine.getGameDataAddin().getSystemVariate(0).getValue() + ", Potion x"
            + Packages.com.fenrarex.canceled.addin.data.GameData.getGoods(0).getCount();
}

function sage_onLoad(form, event) {
    engine.setNoInteractiveDialogForm(11, form, form.getControl("text"), form.getControl("face"),
            form.getControl("name"));
    engine.debugPrint("events: frame " + engine.frameCount + ", the hero is on the sage: message shown");
}

// called by the sage's script after each action (ScriptCallAction)
function events_step(action) {
    engine.debugPrint("events: frame " + engine.frameCount + ", " + action + " done: " + events_state());
}

function events_scriptDone() {
    engine.debugPrint("events: frame " + engine.frameCount + ", script ended, monster at "
            + eventsMonster.getX() + "," + eventsMonster.getY());
    engine.getUIAddin().createDialog("events.u").showDialog();
}

function events_onLoad(form, event) {
    engine.debugPrint("events: frame " + engine.frameCount + ", form " + form + " shown");
}

// the guide steps' condition (ControlCondition): the control, then the step's arguments
function events_guideStep(control, name) {
    engine.debugPrint("events: frame " + engine.frameCount + ", guide step on " + control.getName());
    return true;
}

// the guide group's listener (StepListenerBinding): called when its last step ended
function events_guideDone(group) {
    engine.debugPrint("events: frame " + engine.frameCount + ", guide group " + group + " done");
    engine.getUIAddin().getActiveForm().close();
}

function events_check() {
    engine.debugPrint("events: frame " + engine.frameCount + ", hero at " + eventsHero.getX() + ","
            + eventsHero.getY() + " on the sage again, the condition fails, script skipped: "
            + events_state() + ", monster at " + eventsMonster.getX() + "," + eventsMonster.getY());
}

// ---- job_battle (issue 13): frames 300-399 ----
function job_battle() {
}

// ---- job_inventory (issue 14): frames 400-449 ----
function job_inventory() {
}

// ---- job_bindings (issue 15): frames 450-499 ----
// ui/bindings.u (gen.py bindings_job): the hero's HP as text ("hp") and as a bar ("hpbar", 0 .. max
// HP), its MP as digital text ("mp"). A change of a bound value updates its controls; a change
// nothing is bound to reaches bindings_notify. Each step shows tips (FloatTextManager) and rising
// texts (TextParticlePool); one tip's painter is a script object that draws its own bar.
var bindings = {step: 0, told: 0};
function job_bindings() {
    var hero = bindings.hero = engine.getCurHero();
    var form = bindings.form = engine.getUIAddin().createDialog("bindings.u");
    engine.setJsNotifyUpdateUIEventHandler("bindings_notify");
    // kind 1 = the hero's properties: 0 HP, 1 max HP, 2 MP, 3 max MP
    engine.addUpdateUITextHandler(form.getControl("hp"), hero, 1, 0);
    engine.addUpdateProgressBarHandler(form.getControl("hpbar"), hero, 1, 0, hero, 1, 1).setTime(4);
    engine.addUpdateUIDigitalTextHandler(form.getControl("mp"), 0, 1, 2, 0);   // by actor id (baseInfo[10])
    engine.setUpdateUIDigitalText(form.getControl("mp"), 0, 1, 2, 1);
    form.showDialog();
    hero.setProperty(0, hero.getProperty(1));
    hero.setProperty(2, hero.getProperty(3));
    bindings_print();
    // text colour, shadow, outline, box fill, box border, min width
    engine.showTips("HP and MP follow the hero", -1, BLACK, BLACK, 0xFF303030 | 0, -1, 200);
    engine.getTimerAddin().setTimer("bindings_step", 6, true);
}
var BLACK = 0xFF000000 | 0, BOX = 0xFF303030 | 0, RED = 0xFFC02020 | 0;

function bindings_onLoad(form, event) {
    engine.debugPrint("bindings: form " + form.getName() + " shown at frame " + engine.frameCount);
}

function bindings_print() {
    var hero = bindings.hero, form = bindings.form;
    engine.debugPrint("bindings: frame " + engine.frameCount + ", HP " + hero.getProperty(0) + "/" + hero.getProperty(1) + " -> label hp '"
            + form.getControl("hp").getText() + "', MP " + hero.getProperty(2) + " -> label mp '"
            + form.getControl("mp").getText() + "'");
}

// the script is told of every change no control is bound to
function bindings_notify(actor, kind, param) {
    if (bindings.told++ < 4) engine.debugPrint("bindings: told kind " + kind + " param " + param
            + " = " + actor.getProperty(param));
}

// a tip painter (TipCallback) written in the script: it draws the tip's bar itself
var bindingsTip = new Packages.com.fenrarex.ui.tips.TipCallback({
    getAnimationPack: function () { return bindings.hero.getAnimationPack(); },
    isHidden: function () { return false; },
    drawAnimation: function (g, player, x, y, sx, sy) {
        g.setColor(0xFF2050A0 | 0);
        g.fillRect(x - 90, y - 14, 180, 28);
        if (!bindings.drawn) engine.debugPrint("bindings: tip callback draws its bar at " + x + "," + y);
        bindings.drawn = true;
    }
});

function bindings_step() {
    var hero = bindings.hero;
    switch (++bindings.step) {
    case 1: // the script's painter draws the tip; a text rises over the hero
        hero.addProperty(0, -30);
        engine.showTips("HP -30", -1, BLACK, BLACK, BOX, -1, 120, bindingsTip, 0);
        hero.addTipsText("-30", BLACK, BLACK, 2, 0, -56, 20, 40);
        break;
    case 2: // a tip at x, y, aligned left; a text rising on the screen
        hero.addProperty(0, -30);
        engine.showTips("HP -30", -1, BLACK, BLACK, RED, -1, 120, 300, 300, 0);
        engine.getUIAddin().addTipText(140, 380, "-30 HP", BLACK, 0, 2, 0, 0, 20, 30);
        break;
    case 3: // at x, y, centred, painted by the script
        hero.addProperty(2, -20);
        engine.showTips("MP -20", -1, BLACK, BLACK, BOX, -1, 120, 580, 300, 1, bindingsTip, 0);
        break;
    case 4: // max MP is bound to nothing: the script is told; a tip with a life (rise before the next)
        hero.setProperty(3, hero.getProperty(3) + 10);
        engine.showTips("Max MP +10", -1, BLACK, BLACK, BOX, -1, 120, 10, 300, 340, 2, null, 0);
        break;
    case 5: // MP unbound (its label keeps the last value; the script is told); a tip in font 1
        engine.removeUpdateUIHandler(0, 1, 2);
        hero.addProperty(2, -5);
        hero.addProperty(0, 10);
        engine.showTips("HP +10", 1, -1, BLACK, BLACK, RED, -1, 120, 10, 560, 340, 0, null, 0);
        break;
    default: // the last tips stay until frame 492
        if (bindings.step < 7) return;
        engine.getTimerAddin().cancelTimer("bindings_step");
        Packages.com.fenrarex.canceled.effects.text.FloatTextManager.getInstance().clear();
        engine.debugPrint("bindings: done, " + bindings.told + " changes told to the script");
        return;
    }
    bindings_print();
}

// ---- job_services (issue 16): frames 500-559 ----
function job_services() {
}

// ---- job_save (issue 10): frames 560-599 ----
function job_save() {
}

engine.setJsGameLoadEventHandler("onLoadStep", "onLoadFinished", "onLoadFailed");
engine.newGameLoad(0);
