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
    if (type == 1) save_continued(hero);                // job_save: the continued game's values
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
        if (jobs[i][0] <= engine.frameCount) continue;  // a continued game is past this job
        engine.getTimerAddin().setTimer(jobs[i][1], Math.max(1, jobs[i][0] - engine.frameCount), false);
    }
}

// ---- job_scene: frames 50-99 ----
// The script reads the scene, then the hero (put at 720,256, speed 8) walks by keys: the host's
// key events set ButtonPoller's bits, scene_step turns the held arrow into engine.setRotation, and
// the hero's controller (script/0.sc rule 4, ScatterEffect) steps it along that angle; the stone
// border (blocked tiles) stops it; while the game is paused it stands. A held touch walks it onto
// the door (object 1), whose map script asks ui/1.u; its OK loads scene 1 (onLoadFinished 2), 40
// tiles wide: the camera follows the hero put at 1000,256. switchGameLoad then brings the hero
// back to scene 0 at 400,256 facing down, speed 2.
var scene = {t: 0, keys: Packages.com.fenrarex.canceled.input.ButtonPoller,
        camera: Packages.com.fenrarex.canceled.images.TileMap};
function job_scene() {
    var hero = scene.hero = engine.getCurHero(), door = engine.getSceneActor(1);
    engine.debugPrint("scene: frame " + engine.frameCount + ", scene " + engine.getCurSceneId()
            + ", actors of type 0: " + engine.getActorCount(0) + ", hero = getActor(0) " + (engine.getActor(0) == hero)
            + ", = getSceneActor(0) " + (engine.getSceneActor(0) == hero) + ", heroes " + engine.getHeros().length
            + ", virtual " + engine.getVirtualWidth() + "x" + engine.getVirtualHeight() + ", device "
            + engine.getDeviceWidth() + "x" + engine.getDeviceHeight() + ", door at " + door.getX() + "," + door.getY());
    engine.setRotation(1);
    var r = engine.getRotationDegrees() + " degrees";
    engine.setRotation(-1);
    engine.debugPrint("scene: rotation 1 radian = " + r + ", cleared " + engine.getRotationDegrees() + "/"
            + engine.getRotationRadians());
    hero.setPosition(720, 256);
    hero.setBaseInfo(15, 8);
    scene_print("put at");
    engine.getTimerAddin().setTimer("scene_step", 1, true);
}

function scene_print(what) {
    engine.debugPrint("scene: frame " + engine.frameCount + ", " + what + ": scene " + engine.getCurSceneId()
            + ", hero at " + scene.hero.getX() + "," + scene.hero.getY());
}

// each frame: the held arrow key (bits 0-3: up, down, left, right) gives the rotation
function scene_step() {
    var k = scene.keys, t = ++scene.t;
    var r = k.isDown(8) ? 0 : k.isDown(4) ? Math.PI : k.isDown(1) ? -Math.PI / 2 : k.isDown(2) ? Math.PI / 2 : -1;
    if (r != engine.getRotationRadians()) {
        engine.setRotation(r);
        scene_print(r == -1 ? "key up" : "key down, rotation " + engine.getRotationDegrees());
    }
    if (!engine.getCurrentForm().isVisible() && !scene.asked) {
        scene.asked = true;
        scene_print("the door's question hides the game");
    }
    if (t == 10) {
        engine.gamePause();
        scene_print("paused");
    }
    if (t == 16) {
        scene_print("resumed");
        engine.gameResume();
    }
    if (t == 41 && engine.getCurSceneId() == 1) {
        scene_print("in the second scene, camera x " + scene.camera.getTargetX());
        scene.hero.setPosition(1000, 256);
    }
    if (t == 43 && engine.getCurSceneId() == 1) {
        scene_print("the camera follows, camera x " + scene.camera.getTargetX());
        engine.switchGameLoad(0, 400, 256, 1);
    }
    if (t == 46) {
        engine.getTimerAddin().cancelTimer("scene_step");
        if (engine.getCurSceneId() == 0 && scene.hero.getX() != 400) scene.hero.setPosition(400, 256);
        scene.hero.setBaseInfo(15, 2);
        scene_print("done");
    }
}

// ---- job_forms: frames 100-199 ----
// ui/forms.u holds one control of each kind; its OK button calls forms_onOk, a tap on its text
// input asks the host for a text. Then the hero runs the event script data/forms.pa: a message of
// two pages (ui/11.u) and its choice (ui/14.u), a choice (ui/12.u) and a shop (ui/13.u) selling
// goods 0 and 1.
var formsHero, formsForm;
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
    formsForm = form;
    engine.debugPrint("forms: form " + form + " shown at frame " + engine.frameCount + ": " + names.join(" "));
    form.getControl("progress").setValues(0, 100, 60);
    form.getControl("progress").addTimer(2, "forms_onTimer");
    form.getControl("ok").addMouseUp("forms_onOk");
    form.getControl("input").addMouseUp("forms_onInputTap");
}

// the progress bar's timer fills it by 5 every 2 frames, then stops
function forms_onTimer(control, event) {
    formsProgress = Math.min(100, formsProgress + 5);
    control.setValues(0, 100, formsProgress);
    if (formsProgress == 100) {
        control.removeTimer("forms_onTimer");
        engine.debugPrint("forms: progress timer filled the bar at frame " + engine.frameCount);
    }
}
var formsProgress = 60;

function forms_onInputTap(control, event) {
    engine.showInputDialog(control.getText(), "Your name", "forms_onInput");
}

function forms_onInput(text) {
    engine.debugPrint("forms: input dialog answered " + text);
    formsForm.getControl("input").setText(text);
}

function forms_onOk(control, event) {
    var lines = formsForm.getControl("scroll").getControls(), tops = [];
    for (var i = 0; i < lines.size(); i++) tops.push(lines.get(i).getTop());
    engine.debugPrint("forms: button " + control.getName() + " clicked at frame " + engine.frameCount
            + ", scroll lines at " + tops.join(","));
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

function ask_onLoad(form, event) {
    engine.setNoInteractiveDialogForm(14, form, form.getControl("text"), form.getControl("face"),
            form.getControl("prompt"), form.getControl("answers"));
    engine.debugPrint("forms: message choice " + form.getControl("prompt").getText() + " shown at frame "
            + engine.frameCount);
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
    engine.debugPrint("forms: shop shown at frame " + engine.frameCount + ", choices answered "
            + engine.getGameDataAddin().getTables()[1].getState() + " and "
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

// ---- job_events: frames 200-299 ----
// A held touch (input.txt) walks the hero onto the sage (object 2), whose map event script 1 runs
// while its condition "variate 0 == 0" holds: a message (ui/20.u; a tap closes it), variate 0 set
// to 1, 2 potions given, each followed by a script call that prints its result. Standing on the
// sage afterwards, the condition fails and the script is skipped. The monster (object 3) patrols
// by its controller script/3.sc. The script's last call opens ui/events.u, where the two guide
// steps of data/guide.bin fire on its controls in turn; a tap on each control advances the guide.
var eventsHero, eventsMonster, eventsForm;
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
    eventsForm = engine.getUIAddin().createDialog("events.u");
    eventsForm.showDialog();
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
    eventsForm.close();
}

function events_check() {
    if (eventsForm != null && !eventsForm.isDisposed() && !eventsForm.isClosing()) {
        // the guide group was saved as done by an earlier run (record .sos): its steps don't fire
        engine.debugPrint("events: the guide was done in an earlier run");
        eventsForm.close();
    }
    engine.debugPrint("events: frame " + engine.frameCount + ", hero at " + eventsHero.getX() + ","
            + eventsHero.getY() + " still on the sage, the condition fails, script skipped: "
            + events_state() + ", monster at " + eventsMonster.getX() + "," + eventsMonster.getY());
}

// ---- job_battle: frames 300-399 ----
// The hero stands at 400,256; its customData[0] = 1 makes its controller (script/0.sc, rule 2)
// buff it (buff 0: attack +40 for 24 ticks) and fire the fireball (data/effect.bin group 0) at the
// monster (actor type 4: HP 100, defence 10, XP reward 200). A hit deals 30 + attack - defence,
// shows the number, adds buff 1 (defence -10) to the monster through the hit's effect list and
// spawns the burst (a child projectile). When the buff has expired, customData[0] = 2 (rule 3)
// buffs the hero again and strikes (SkillEffect: 150 % of attack - defence); the monster dies at
// zero HP and its controller gives the hero its XP (level 1 -> 2). battle_watch prints each change.
var battleHero, battleMonster, battleLast, battleCasts;
function job_battle() {
    battleHero = engine.getCurHero();
    battleMonster = battleHero.getStage().findById(4);
    battleHero.setPosition(400, 256);
    battleLast = battle_state();
    battleCasts = 0;
    engine.debugPrint("battle: frame " + engine.frameCount + ", " + battleLast);
    battle_cast();
    engine.getTimerAddin().setTimer("battle_watch", 1, true);
}

function battle_state() {
    var h = battleHero.properties, m = battleMonster.properties;
    return "hero attack " + h[5] + ", XP " + h[14] + "/" + h[12] + ", level " + h[13] + "; monster HP "
            + m[0] + "/" + m[1] + ", defence " + m[6] + (battleMonster.checkFlag(16) ? "" : ", gone")
            + "; projectiles " + battle_projectiles();
}

// the EffectManager's (addin 9) live projectiles
function battle_projectiles() {
    var list = engine.getAddin(9).getEffects(), n = 0;
    for (var i = 0; i < list.size(); i++) if (list.get(i).getActorLayer()) n++;
    return n;
}

function battle_cast() {
    battleHero.customData[0] = ++battleCasts;
    engine.debugPrint("battle: frame " + engine.frameCount + ", the hero "
            + (battleCasts == 1 ? "casts the fireball" : "strikes") + " (rule " + (battleCasts + 1) + ")");
}

function battle_watch() {
    var h = battleHero.properties, m = battleMonster.properties, was = battleLast;
    var now = battle_state();
    if (now == was) return;
    battleLast = now;
    var f = "battle: frame " + engine.frameCount + ", ";
    if (m[0] != battleWas(was, "monster HP ")) {
        engine.debugPrint(f + "damage " + (battleWas(was, "monster HP ") - m[0]) + ", monster HP " + m[0]);
    }
    engine.debugPrint(f + now);
    if (!battleMonster.checkFlag(16) && was.indexOf("gone") < 0) {
        engine.debugPrint(f + "the monster died; the hero has XP " + h[14] + ", level " + h[13]);
    }
    if (battleCasts == 1 && h[5] == 0 && m[0] > 0 && battleWas(was, "hero attack ") > 0) {
        engine.debugPrint(f + "buff 0 expired");
        battle_cast();
    } else if (battleCasts == 2 && h[5] == 0 && battleWas(was, "hero attack ") > 0) {
        engine.debugPrint(f + "buff 0 expired");
        engine.getTimerAddin().cancelTimer("battle_watch");
    }
}

function battleWas(state, key) {
    return parseInt(state.substring(state.indexOf(key) + key.length));
}

// ---- job_inventory: frames 400-449 ----
// The hero's bag (ItemBag: goods stack on their kind; equipment takes one of 3 places) and its one
// weapon slot. A step every 2 frames, each printed with the bag and the hero after it: goods found,
// a Potion used (HP +30), the Wooden sword worn (attack +5), the Iron sword (Wooden sword + 2 Ethers)
// refused while an ingredient is missing (one Ether; then the sword is worn, not in the bag), a
// Potion sold and an Ether bought (goods sell for half their price), the sword taken off (again:
// refused), the Iron sword composed and worn (attack +12, max HP +20), swords found until the full
// bag refuses one, taking off refused while the bag is full, two swords sold, the Iron sword taken
// off and decomposed (fee 30: a Wooden sword and an Ether; the script removes the decomposed sword).
var inv = {step: 0};
function job_inventory() {
    inv.hero = engine.getCurHero();
    inv.data = Packages.com.fenrarex.canceled.addin.data.GameData;
    inv.potion = inv.data.getGoods(0);
    inv.ether = inv.data.getGoods(1);
    inv_print("start");
    engine.getTimerAddin().setTimer("inv_step", 2, true);
}

function inv_print(what) {
    var h = inv.hero, p = h.properties, goods = [], places = [], list = h.getGoodsList(), i;
    for (i = 0; i < list.size(); i++) {
        if (list.get(i).getCount() > 0) goods.push(list.get(i).getName() + " x" + list.get(i).getCount());
    }
    list = h.getEquipmentList();
    for (i = 0; i < list.size(); i++) places.push(list.get(i) == null ? "-" : list.get(i).getEquipment().getName());
    var worn = h.getPutOnEquipment(0)[0];
    engine.debugPrint("inventory: frame " + engine.frameCount + ", " + what + ": goods [" + goods.join(", ")
            + "], equipment [" + places.join(", ") + "], worn " + (worn == null ? "-" : worn.getEquipment().getName())
            + "; hero HP " + p[0] + "/" + p[1] + ", attack " + p[5] + ", level " + p[13] + ", money " + p[16]);
}

// the first item of equipment id in the bag
function inv_item(id) {
    var list = inv.hero.getEquipmentList();
    for (var i = 0; i < list.size(); i++) {
        if (list.get(i) != null && list.get(i).getEquipment().getId() == id) return list.get(i);
    }
    return null;
}

function inv_compose() {
    var made = inv.hero.autoComposition(inv.ether);
    return "compose from the Ether: " + (made == null ? "refused" : made.getName());
}

function inv_place(place) {
    return place == -1 ? "refused" : "bag place " + place;
}

function inv_sell(item, count) {
    inv.hero.setProperty(16, inv.hero.getProperty(16) + count * Math.floor(item.getPrice() / 2));
    return " for " + count * Math.floor(item.getPrice() / 2);
}

function inv_step() {
    var h = inv.hero, what, n;
    switch (++inv.step) {
    case 1: h.addGoods(inv.ether, 1); h.addEquipment(0, 1); what = "found an Ether and a Wooden sword"; break;
    case 2: h.addProperty(0, -50); what = "the hero loses 50 HP"; break;
    case 3: what = "used a Potion, " + h.useGoods(h, inv.potion, 1) + " left"; break;
    case 4: inv.sword = inv_item(0); what = "wore the Wooden sword in slot " + h.putOnEquipment(inv.sword); break;
    case 5: what = inv_compose() + " (Ether x1 of 2)"; break;
    case 6: h.dropGoods(inv.potion, 1); what = "sold a Potion" + inv_sell(inv.potion, 1); break;
    case 7:
        h.setProperty(16, h.getProperty(16) - inv.ether.getPrice());
        h.addGoods(inv.ether, 1);
        what = "bought an Ether for " + inv.ether.getPrice();
        break;
    case 8: what = inv_compose() + " (the Wooden sword is worn, not in the bag)"; break;
    case 9: what = "took off the Wooden sword: " + inv_place(h.putOffEquipment(inv.sword)); break;
    case 10: what = "took off the Wooden sword again: " + inv_place(h.putOffEquipment(inv.sword)); break;
    case 11: what = inv_compose(); break;
    case 12: inv.iron = inv_item(1); what = "wore the Iron sword in slot " + h.putOnEquipment(inv.iron); break;
    case 13:
        for (n = 0; h.addEquipment(inv.data.getEquipment(0).create()) != -1; n++) {}
        what = "found " + n + " Wooden swords, the full bag refused the next one";
        break;
    case 14: what = "took off the Iron sword: " + inv_place(h.putOffEquipment(inv.iron)) + " (the bag is full)"; break;
    case 15:
        h.dropEquipment(inv_item(0));
        h.dropEquipment(inv_item(0));
        what = "sold two Wooden swords" + inv_sell(inv.data.getEquipment(0), 2);
        break;
    case 16: what = "took off the Iron sword: " + inv_place(h.putOffEquipment(inv.iron)); break;
    case 17:
        var parts = h.decompostition(inv.iron.getEquipment(), 0), got = [];
        for (n = 0; parts != null && n < parts.length; n++) {
            got.push((parts[n].getItemType() == 0 ? inv.data.getEquipment(parts[n].getItemID())
                    : inv.data.getGoods(parts[n].getItemID())).getName() + " x" + parts[n].getItemCount());
        }
        if (parts != null) h.dropEquipment(inv.iron);
        what = "decomposed the Iron sword: " + (parts == null ? "refused" : got.join(", "));
        break;
    default:
        engine.getTimerAddin().cancelTimer("inv_step");
        return;
    }
    inv_print(what);
}

// ---- job_bindings: frames 450-499 ----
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
    engine.showTips("HP and MP follow the hero", -1, BLACK, BLACK, BOX, -1, 200);
    engine.getTimerAddin().setTimer("bindings_step", 6, true);
}
var BLACK = 0xFF000000 | 0, BOX = 0xFF303030 | 0, RED = 0xFFC02020 | 0;

function bindings_onLoad(form, event) {
    engine.debugPrint("bindings: form " + form.getName() + " shown at frame " + engine.frameCount);
}

function bindings_print() {
    var hero = bindings.hero, form = bindings.form;
    engine.debugPrint("bindings: frame " + engine.frameCount + ", HP " + hero.getProperty(0) + "/"
            + hero.getProperty(1) + " -> label hp '" + form.getControl("hp").getText() + "', MP "
            + hero.getProperty(2) + " -> label mp '" + form.getControl("mp").getText() + "'");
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

// ---- job_services: frames 500-559 ----
// Each group of the script's services is called and what came back printed, one step every 3
// frames (a worker thread's callback has come back by the next step): the utilities, sound on the
// silent audio stand-in (res/sound/hit.wav lasts 50 ms, music/theme.ogg is missing: it plays until
// stopped), callbacks, the host (host.properties of the game folder), billing (unpaid, no ad ready)
// and the network (the in-process game server). The last step restarts the script: this file runs
// again and the game goes on (services_restarted, from the start lines at the bottom).
var services = {step: 0, from: "local"};
function job_services() {
    var t = 1700049600000;                          // 2023-11-15 12:00 UTC
    var low = engine.separateLongLow(t), high = engine.separateLongHigh(t), back = engine.combineLong(low, high);
    engine.debugPrint("services: utilities: " + t + " -> low " + low + ", high " + high + " -> " + back + " = "
            + engine.getYear(back) + "-" + engine.getMonth(back) + "-" + engine.getDay(back) + " " + engine.getHour(back)
            + ":" + engine.getMinute(back) + ":" + engine.getSecond(back) + ", weekday " + engine.getWeek(back)
            + "; now later " + (engine.currentTimeMillis() > t));
    var parts = engine.split("Potion,Ether,Ore", ","), map = engine.createHashMap();
    map.put("level", "3");
    engine.debugPrint("services: utilities: dice " + engine.getRandomInt(1, 6) + " of 1-6, split " + parts.length
            + " parts, [1] " + parts[1] + ", replace '" + engine.replace("HP 70/120", "70", "45") + "', '" + engine.getText(0)
            + "' " + engine.stringWidth(engine.getText(0)) + " px wide, map level " + map.get("level") + ", cpu "
            + engine.getCpuMaxMhz() + " MHz, 'hello' -> '" + engine.translateText("hello") + "', 'bye' -> '"
            + engine.translateText("bye") + "'");
    engine.setVolume(150);
    services.hit = engine.createSound("sfx/hit.wav");
    services.music = engine.createMusic("music/theme.ogg");
    services.music.setLoopCount(-1);
    services.hit.start();
    services.music.start();
    engine.debugPrint("services: sound: volume 150 -> " + Packages.com.fenrarex.transfer.device.AudioManager.getVolume()
            + ", hit.wav playing " + services.hit.isPlaying() + ", theme.ogg playing " + services.music.isPlaying());
    engine.getTimerAddin().setTimer("services_step", 3, true);
}

function services_step() {
    switch (++services.step) {
    case 1: // a callback by name, called at once; work on a worker thread, then its check
        engine.createCallbackListener("services_called").invoke("directly");
        engine.threadRun("services_work", "services_checked");
        break;
    case 2: // the work throws: the check is told false
        engine.threadRun("services_fail", "services_checked");
        break;
    case 3: engine.getCurrentDayFromLocal("services_day"); break;
    case 4: engine.getCurrentMillionSecondsFromLocal("services_now"); break;
    case 5: services.from = "network"; engine.getCurrentDayFromNetwork("services_day"); break;
    case 6: engine.getCurrentMillionSecondsFromNetwork("services_now"); break;
    case 7:
        engine.debugPrint("services: sound: at frame " + engine.frameCount + " hit.wav playing " + services.hit.isPlaying()
                + ", theme.ogg playing " + services.music.isPlaying());
        services.music.stop();
        engine.debugPrint("services: sound: theme.ogg stopped, playing " + services.music.isPlaying());
        services_host();
        break;
    case 8: services_billing(); break;
    case 9: services_network(); break;
    default:
        engine.getTimerAddin().cancelTimer("services_step");
        engine.debugPrint("services: restarting the script at frame " + engine.frameCount);
        engine.restart();
    }
}

function services_called(how) {
    engine.debugPrint("services: callbacks: services_called " + how);
}

function services_work() {
    engine.debugPrint("services: callbacks: threadRun's work runs");
}

function services_fail() {
    throw "no connection";
}

function services_checked(ok) {
    engine.debugPrint("services: callbacks: threadRun checked " + ok);
}

function services_day(day) {
    engine.debugPrint("services: callbacks: day from " + services.from + " " + day + ", midnight " + (day % 86400000 == 0)
            + ", today " + (engine.currentTimeMillis() - day < 86400000));
}

function services_now(now) {
    engine.debugPrint("services: callbacks: now from " + services.from + ", within a second of currentTimeMillis "
            + (Math.abs(engine.currentTimeMillis() - now) < 1000));
}

function services_host() {
    engine.show("Hello from hs_main");
    engine.share();
    engine.share("The hero has " + engine.getCurHero().getProperty(0) + " HP");
    var info = engine.getDeviceInfo();
    engine.debugPrint("services: host: device " + info.getScreenWidth() + "x" + info.getScreenHeight() + ", package "
            + engine.getAppPackageName() + ", platform " + engine.getPlatform() + ", language " + engine.getLanguage()
            + ", country " + engine.getCountry() + ", network " + engine.isNetworkAvailable());
    engine.debugPrint("services: host: custom greeting " + engine.getCustomProperties("game", "greeting")
            + ", none " + engine.getCustomProperties("game", "none") + ", third-party appId "
            + engine.getThirdpartyData("ads", "appId") + ", login -> " + engine.invokeThirdpartyInterface("login", "Aria"));
    engine.reportingData("services", "level", "3");
    engine.setSensorEventListener(1, "services_onSensor");
    engine.debugPrint("services: host: QR code shown " + engine.showQRcode(new java.lang.String("hs_main").getBytes())
            + ", the host calls services_fromHost(2, 3) -> "
            + engine.getApplication().invokeFunctionForThirdparty("services_fromHost", 2, 3));
    engine.scanQRcode("services_onScan");
    engine.setExitGameCallback("services_onExit");
    engine.exitGameMessageBox();
}

function services_fromHost(a, b) {
    return a + b;
}

function services_onSensor(type, values) {
    engine.debugPrint("services: host: sensor " + type + " " + java.util.Arrays.toString(values));
}

function services_onScan(text) {
    engine.debugPrint("services: host: QR code scanned " + text);
}

function services_onExit() {
    engine.debugPrint("services: host: the player asked to exit, the script keeps the game going");
    engine.setExitGameCallback(null);
}

function services_billing() {
    engine.setJsChargeCallback("services_onCharge");
    engine.doCharge("order-1", "100 gold", "0.99", 1, "gold");
    engine.doCharge("order-2", "200 gold", "1.99", 2, "gold", true);
    engine.doCharge("order-3", "VIP", "4.99", 3, "vip", "services_onCharge");
    engine.debugPrint("services: billing: ad ready " + engine.incentivizedAdIsReady() + ", ad watched "
            + engine.watchIncentivizedAds("double gold", 4, "gold") + ", "
            + engine.watchIncentivizedAds("double gold", 4, "gold", "services_onCharge"));
}

function services_onCharge(status, orderId, productId, attach) {
    engine.debugPrint("services: billing: " + orderId + " (product " + productId + ", " + attach + ") "
            + (status == 0 ? "paid" : "refused: unpaid, status " + status));
}

function services_network() {
    engine.setPlayerName("Aria");
    var uuid = engine.getPlayerUUID();
    engine.debugPrint("services: network: player " + engine.getPlayerName() + ", uuid with a server part "
            + (uuid.indexOf("#") > 0) + ", same player " + engine.equalUUID(uuid) + ", other player "
            + engine.equalUUID("someone-else"));
    engine.statisticalData('{"frame":' + engine.frameCount + '}', "progress");
    engine.uploadRankingData("score", '{"hp":' + engine.getCurHero().getProperty(0) + '}', "services_onRanking");
    engine.viewRankingData("score");
    var data = engine.createHashMap();
    data.put("level", "3");
    data.put("name", engine.getPlayerName());
    engine.uploadData(data, "services_onUpload", false);
    engine.getJSONArray('{"level":"3"}', "services_onArray");
    engine.getJSONArray('{"level":"9"}', "services_onArray");
    engine.updateResource("news/today.txt", "news/today.txt", "services_onResource");
    engine.updateResource("news/none.txt", "news/none.txt", "services_onResource");
}

function services_onRanking(code, json) {
    engine.debugPrint("services: network: ranking answered " + code + ": " + json);
}

function services_onUpload(code, json) {
    engine.debugPrint("services: network: upload answered " + code + ": " + json);
}

function services_onArray(json) {
    engine.debugPrint("services: network: data found " + json);
}

function services_onResource(key, ok) {
    var stored = ok ? engine.newDataInputStream(key) : null;
    engine.debugPrint("services: network: resource " + key + " updated " + ok + (ok ? ", stored: " + stored.readLine() : ""));
    if (ok) stored.close();
}

// engine.restart() ran this file again (the start lines call this): the game goes on
function services_restarted() {
    var hero = engine.getCurHero();
    engine.debugPrint("services: restarted at frame " + engine.frameCount + ", the game goes on: scene "
            + engine.getCurSceneId() + ", hero at " + hero.getX() + "," + hero.getY());
}

// ---- job_save: frames 560-599 ----
// A new game: the hero moves, loses 25 HP and gets 2 Ethers, and the game is saved in archive 0
// (records .to and .si; the runtime .x7). The next run finds the archive and continues it
// (onLoadFinished type 1 calls save_continued): it prints the same values, deletes the archive
// and continues it again, which fails (onLoadFailed; then the host closes the game). So runs
// alternate: new game and save, continue. Each run counts itself in system variate 1 (kind 0,
// kept in the system record .a); the script keeps its own files under the record root.
function save_values(hero) {
    var items = hero.getEquipmentList(), n = 0;
    for (var i = 0; i < items.size(); i++) if (items.get(i) != null) n++;
    return "scene " + engine.getCurSceneId() + ", hero at " + hero.getX() + "," + hero.getY() + ", HP "
            + hero.getProperty(0) + ", Ether x" + Packages.com.fenrarex.canceled.addin.data.GameData.getGoods(1).getCount()
            + ", " + n + " equipment items"
            + ", variate 0 = " + engine.getGameDataAddin().getSystemVariate(0).getValue();
}

function job_save() {
    var hero = engine.getCurHero(), id = engine.getGameArchiveRecordID();
    engine.debugPrint("save: frame " + engine.frameCount + ", archive " + id + " exists " + engine.gameArchiveExist(id)
            + ": " + save_values(hero));
    hero.setPosition(hero.getX() + 64, hero.getY() + 32);
    hero.addProperty(0, -25);
    hero.addGoods(Packages.com.fenrarex.canceled.addin.data.GameData.getGoods(1), 2);
    engine.saveGameArchive();
    engine.saveRuntime();
    engine.debugPrint("save: saved archive " + id + " (exists " + engine.gameArchiveExist(id) + ") at frame "
            + engine.frameCount + ": " + save_values(hero) + "; runtime " + engine.getRuntime() + " frames");
    save_countRun();
    engine.setGameArchiveRecordID(1);                   // archive 1's records (runtime .x7) load, or start from now
    engine.debugPrint("save: archive 1 exists " + engine.gameArchiveExist(1) + ", its runtime " + engine.getRuntime());
    engine.setGameArchiveRecordID(0);
    var notes = engine.newDataOutputStream("hs_main/notes.dat");  // the script's own files, under the record root
    notes.writeUTF("saved at " + hero.getX() + "," + hero.getY());
    notes.writeInt(engine.frameCount);
    notes.close();
    var settings = engine.newDataOutputStream("hs_main/settings.properties");
    settings.writeBytes("volume=80\n");
    settings.close();
    save_readOwnFiles();
}

function save_readOwnFiles() {
    var notes = engine.newDataInputStream("hs_main/notes.dat");
    engine.debugPrint("save: own files: notes '" + notes.readUTF() + "' at frame " + notes.readInt() + ", settings volume "
            + engine.newProperties("hs_main/settings.properties").getProperty("volume") + ", no file: "
            + engine.newDataInputStream("hs_main/none.dat"));
    notes.close();
}

function save_continued(hero) {
    engine.debugPrint("save: continued archive " + engine.getGameArchiveRecordID() + " at frame " + engine.frameCount
            + ": " + save_values(hero) + "; runtime " + engine.getRuntime() + " frames");
    save_countRun();
    save_readOwnFiles();
    engine.getTimerAddin().setTimer("save_continueMissing", 5, false);
}

// system variate 1 counts the runs in record .a 0; record .a 1 is another set (it resets the variates)
function save_countRun() {
    var data = engine.getGameDataAddin(), runs = data.getSystemVariate(1);
    runs.setValue(runs.getValue() + 1);
    engine.saveSuperSystemVariates();
    engine.setSuperSystemVariatesRecordID(1);
    var other = data.getSystemVariate(1).getValue();
    engine.saveSuperSystemVariates();
    var deleted = engine.deleteSuperSystemVariate(1);
    engine.setSuperSystemVariatesRecordID(0);
    engine.debugPrint("save: run " + data.getSystemVariate(1).getValue() + " (system variate 1 of record 0), "
            + other + " in record 1, record 1 deleted " + deleted);
}

function save_continueMissing() {
    var id = engine.getGameArchiveRecordID();
    var deleted = engine.deleteGameArchive(id);
    engine.debugPrint("save: archive " + id + " deleted " + deleted + ", exists " + engine.gameArchiveExist(id)
            + "; continuing it");
    engine.continueGameLoad();
}

engine.setJsGameLoadEventHandler("onLoadStep", "onLoadFinished", "onLoadFailed");
if (engine.frameCount > 0) {
    services_restarted();                               // engine.restart() ran this file again
} else if (engine.gameArchiveExist(engine.getGameArchiveRecordID())) {
    engine.continueGameLoad();                          // the saved game (job_save)
} else {
    engine.newGameLoad(0);
}
