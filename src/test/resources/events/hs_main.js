// job_events test on the sample game's scene 0, with no input file: this script holds
// the touch that walks the hero onto the sage (object 2) and taps the message and the guide's
// controls itself, a few frames after each shows. Then, in scene 1 (40 tiles wide), the camera move
// handler (3) takes the view from the hero at 400 to 880 in 10 steps, and the fade handler (5)
// tints the screen white from 0 to 100 percent over 200 frames, which outlast the run.
var hero, monster, view = Packages.com.fenrarex.canceled.images.TileMap;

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
    if (type == 2) {
        later("moveCamera", 2);
        return;
    }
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
    engine.switchGameLoad(1, 400, 256, 1);
}

function moveCamera() {
    say("scene " + engine.getCurSceneId() + ", camera x " + view.getTargetX());
    engine.getSceneHandler(3).setTarget(880, 240, 10);
    engine.switchToScene(3);
    later("cameraHalfway", 5);
}

function cameraHalfway() {
    say("camera move halfway: camera x " + view.getTargetX());
    later("fade", 10);
}

function fade() {
    say("camera move done: main handler " + engine.isMainScene());
    engine.getSceneHandler(5).setup(0, 0xffffff, 0, 100, 200, 0);
    engine.switchToScene(5);
}

engine.setJsGameLoadEventHandler("onLoadStep", "onLoadFinished", "onLoadFailed");
engine.newGameLoad(0);
