// job_services test on the sample game's scene 0: one group of the script's services
// every 4 frames after the load, each printing what came back; the utilities' last call restarts
// the script, which then closes the game (closeApp).
var step = 0, hit, music;

function say(s) {
    engine.debugPrint("services: " + s);
}

function loaded(type, hero) {
    engine.showGameEngineForm();
    engine.getTimerAddin().setTimer("next", 4, true);
}

function next() {
    switch (++step) {
    case 1:
        var t = engine.combineLong(engine.separateLongLow(1700049600000), engine.separateLongHigh(1700049600000));
        say("date " + engine.getYear(t) + "-" + engine.getMonth(t) + "-" + engine.getDay(t) + ", weekday "
                + engine.getWeek(t) + ", hour " + engine.getHour(t) + ", dice " + engine.getRandomInt(1, 6) + ", "
                + engine.split("a,b,c", ",").length + " parts, " + engine.replace("HP 70", "70", "45") + ", "
                + engine.translateText("hello") + ", " + engine.translateText("bye"));
        hit = engine.createSound("a/hit.wav");
        music = engine.createMusic("theme.ogg");
        hit.start();
        music.start();
        say("sound playing " + hit.isPlaying() + " " + music.isPlaying());
        engine.createCallbackListener("called").invoke("directly");
        engine.threadRun("work", "checked");
        break;
    case 2:
        say("sound playing " + hit.isPlaying() + " " + music.isPlaying());
        engine.threadRun("fail", "checked");
        break;
    case 3:
        engine.getCurrentDayFromNetwork("day");
        say("custom " + engine.getCustomProperties("game", "greeting") + ", thirdparty "
                + engine.getThirdpartyData("ads", "none") + ", platform " + engine.getPlatform() + ", QR shown "
                + engine.showQRcode(new java.lang.String("x").getBytes()) + ", host calls sum(2, 3) -> "
                + engine.getApplication().invokeFunctionForThirdparty("sum", 2, 3));
        engine.scanQRcode("scanned");
        engine.setExitGameCallback("exitAsked");
        engine.setSensorEventListener(1, "sensed");
        engine.exitGameMessageBox();
        break;
    case 4:
        engine.setJsChargeCallback("charged");
        engine.doCharge("order-1", "gold", "0.99", 1, "a");
        engine.doCharge("order-2", "gold", "0.99", 2, "b", true);
        engine.doCharge("order-3", "gold", "0.99", 3, "c", "charged");
        say("ad ready " + engine.incentivizedAdIsReady() + ", watched " + engine.watchIncentivizedAds("ad", 4, "d")
                + " " + engine.watchIncentivizedAds("ad", 4, "d", "charged"));
        break;
    case 5:
        engine.setPlayerName("Aria");
        say("player " + engine.getPlayerName() + ", same " + engine.equalUUID(engine.getPlayerUUID()) + ", other "
                + engine.equalUUID("someone-else"));
        engine.uploadRankingData("test-score", '{"score":7}', "answered");
        var data = engine.createHashMap();
        data.put("test", "5");
        engine.uploadData(data, "answered", false);
        engine.getJSONArray('{"test":"5"}', "found");
        engine.updateResource("news/today.txt", "news/today.txt", "updated");
        engine.updateResource("news/none.txt", "news/none.txt", "updated");
        break;
    default:
        engine.getTimerAddin().cancelTimer("next");
        engine.restart();
    }
}

function called(how) { say("called " + how); }
function sensed(type, values) { say("sensor " + type + " " + java.util.Arrays.toString(values)); }
function work() { say("work runs"); }
function fail() { throw "no connection"; }
function checked(ok) { say("checked " + ok); }
function day(d) { say("day midnight " + (d % 86400000 == 0)); }
function sum(a, b) { return a + b; }
function scanned(text) { say("scanned " + text); }
function exitAsked() { say("exit asked"); }
function charged(status, orderId, productId, attach) { say("charge " + orderId + " " + productId + " " + attach + " status " + status); }
function answered(code, json) { say("answered " + code + " " + json); }
function found(json) { say("found " + json); }
function updated(key, ok) { say("updated " + key + " " + ok); }
function onLoadStep(progress) {}
function onLoadFailed() {}

engine.setJsGameLoadEventHandler("onLoadStep", "loaded", "onLoadFailed");
if (engine.frameCount > 0) {
    say("restarted at frame " + engine.frameCount + ", step " + step);
    engine.closeApp();
} else {
    engine.newGameLoad(0);
}
