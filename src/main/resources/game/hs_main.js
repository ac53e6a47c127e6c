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
    // the game form paints the loaded scene
    engine.showGameEngineForm();
    engine.getUIAddin().createDialog("hud.u").showDialog();
}

function onLoadFailed() {
    engine.debugPrint("hs_main: scene load failed");
}

// the title bar form (ui/hud.u); its root is named "hud"
function hud_onLoad(form, event) {
    engine.debugPrint("hs_main: form " + form + " shown");
}

engine.setJsGameLoadEventHandler("onLoadStep", "onLoadFinished", "onLoadFailed");
engine.newGameLoad(0);
