// job_events test (issue 12) on the sample game's scene 0, with no input file: this script holds
// the touch that walks the hero onto the sage (object 2) and taps the message and the guide's
// controls itself, a few frames after each shows.
var hero, monster;

function say(s) {
    engine.debugPrint("events: " + s);
}

function state() {
    return "variate 0 = " + engine.getGameDataAddin().getSystemVariate(0).getValue() + ", Potion x"
            + Packages.com.fenrarex.canceled.addin.data.GameData.getGoods(0).getCount()
            + ", hero x " + hero.getX() + ", monster x " + monster.getX();
}

function later(fn, frames) {
    engine.getTimerAddin().setTimer(fn, frames, false);
}

function tap(x, y) {
    engine.onTouchPress(x, y, 0);
    engine.onTouchRelease(x, y, 0);
}

function onLoadStep(progress) {
}

function onLoadFailed() {
}

function onLoadFinished(type, actor) {
    engine.showGameEngineForm();
    engine.setGameMouseEventControl(engine.getCurrentForm());
    hero = actor;
    monster = engine.getSceneActor(3);
    say("start: " + state());
    later("walk", 2);
}

function walk() {
    engine.onTouchPress(304, 256, 0);
}

function sage_onLoad(form, event) {
    engine.setNoInteractiveDialogForm(11, form, form.getControl("text"), form.getControl("face"),
            form.getControl("name"));
    say("message shown: " + state());
    engine.onTouchRelease(304, 256, 0);
    later("tapMessage", 3);
}

function tapMessage() {
    tap(400, 400);
}

function events_step(action) {
    say(action + " done: " + state());
}

function events_scriptDone() {
    say("script ended");
    engine.getUIAddin().createDialog("events.u").showDialog();
}

function events_onLoad(form, event) {
}

function events_guideStep(control, name) {
    say("guide step on " + control.getName());
    later(name == "first" ? "tapFirst" : "tapSecond", 3);
    return true;
}

function tapFirst() {
    tap(330, 230);
}

function tapSecond() {
    tap(470, 230);
}

function events_guideDone(group) {
    say("guide group " + group + " done");
    engine.getUIAddin().getActiveForm().close();
    later("check", 10);
}

function check() {
    say("still on the sage: " + state());
}

engine.setJsGameLoadEventHandler("onLoadStep", "onLoadFinished", "onLoadFailed");
engine.newGameLoad(0);
