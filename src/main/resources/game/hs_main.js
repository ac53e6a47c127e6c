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
        return;
    }
    // the game form paints the loaded scene; a held touch on it walks the hero
    engine.showGameEngineForm();
    engine.setGameMouseEventControl(engine.getCurrentForm());
    engine.getUIAddin().createDialog("hud.u").showDialog();
    startJobs();
}

function onLoadFailed() {
    engine.debugPrint("hs_main: scene load failed");
}

// the title bar form (ui/hud.u); its root is named "hud"
function hud_onLoad(form, event) {
    engine.debugPrint("hs_main: form " + form + " shown");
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
function job_forms() {
}

// ---- job_events (issue 12): frames 200-299 ----
function job_events() {
}

// ---- job_battle (issue 13): frames 300-399 ----
function job_battle() {
}

// ---- job_inventory (issue 14): frames 400-449 ----
function job_inventory() {
}

// ---- job_bindings (issue 15): frames 450-499 ----
function job_bindings() {
}

// ---- job_services (issue 16): frames 500-559 ----
function job_services() {
}

// ---- job_save (issue 10): frames 560-599 ----
function job_save() {
}

engine.setJsGameLoadEventHandler("onLoadStep", "onLoadFinished", "onLoadFailed");
engine.newGameLoad(0);
