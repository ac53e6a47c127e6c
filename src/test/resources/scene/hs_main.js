// job_scene test on the sample game: the host's touches come in a design size of
// 400 x 240 (half the 800 x 480 screen) and walk the hero onto the door; its question closed
// without OK loads nothing; switchGameLoad puts the hero into scene 1 at 200,320 facing right (3);
// a scene that doesn't exist takes the failed path (the game closes).
function say(s) {
    engine.debugPrint("scene: frame " + engine.frameCount + ", " + s);
}

function onLoadStep(progress) {
}

function onLoadFinished(type, hero) {
    say("scene " + engine.getCurSceneId() + " loaded (" + type + ")");
    if (type == 2) {
        say("hero at " + hero.getX() + "," + hero.getY() + " facing " + hero.baseInfo[14]);
        engine.switchGameLoad(9, 400, 256, 1);
        return;
    }
    engine.getApplication().setDesignSize(400, 240);
    // the game form: its mouse listener feeds the game touch state (the hero's controller walks it);
    // its disposal (gameDispose) clears the UI bindings, which need their handler set first
    engine.setJsNotifyUpdateUIEventHandler("scene_ui");
    var form = new Packages.com.fenrarex.canceled.frame.Dialog(0, 0, 800, 480);
    engine.setGameForm(form);
    form.showDialog();
    hero.setPosition(608, 256);
    hero.setBaseInfo(15, 8);
}

function scene_ui() {
}

function onLoadFailed() {
    say("load failed, scene " + engine.getCurSceneId());
}

var question;
function door_onLoad(form, event) {
    question = form;
    say("the door asks, hero at " + engine.getCurHero().getX() + "," + engine.getCurHero().getY());
    engine.getTimerAddin().setTimer("scene_close", 2, false);
}

function scene_close() {
    question.close();
    engine.getTimerAddin().setTimer("scene_missing", 4, false);
}

function scene_missing() {
    say("question closed, scene " + engine.getCurSceneId() + ", game form shown " + engine.getCurrentForm().isVisible());
    engine.getCurrentForm().showDialog();
    engine.switchGameLoad(1, 200, 320, 3);
}

engine.setJsGameLoadEventHandler("onLoadStep", "onLoadFinished", "onLoadFailed");
engine.newGameLoad(0);
