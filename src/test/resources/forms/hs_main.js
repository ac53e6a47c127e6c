// FormsJobTest's main script (the rest of the game data is the sample game's): a loaded form made
// the game form with setGameForm paints the game, passes its touches to the engine and, when
// closed, resets the rotation and disposes the game's UI bindings.
function onLoadFinished(type, hero) {
    engine.setJsNotifyUpdateUIEventHandler("onUpdateUI");
    engine.setRotation(1.0);
    var form = engine.getUIAddin().createDialog("hud.u");
    engine.setGameForm(form);
    form.showDialog();
    engine.getTimerAddin().setTimer("check", 10, false);
}

function hud_onLoad(form, event) {
    engine.debugPrint("test: game form " + form + " shown, rotation " + engine.getRotationDegrees());
}

function check() {
    var touch = engine.getTouchInput();
    engine.debugPrint("test: touch " + touch.getX() + "," + touch.getY());
    engine.getCurrentForm().close();
    engine.getTimerAddin().setTimer("closed", 2, false);
}

function closed() {
    engine.debugPrint("test: closed, disposed " + engine.getCurrentForm().isDisposed() + ", rotation "
            + engine.getRotationDegrees());
}

function onUpdateUI() {
}

engine.setJsGameLoadEventHandler("onLoadStep", "onLoadFinished", "onLoadFailed");
engine.newGameLoad(0);

function onLoadStep(progress) {
}

function onLoadFailed() {
    engine.debugPrint("test: load failed");
}
