// job_save test (issue 10) on the sample game's scene 0: a new game moves the hero, takes 25 HP,
// gives 2 Ethers and saves archive 0 at frame 5; a run that finds the archive continues it, prints
// the same values, deletes the archive and continues it again, which fails. Each run counts itself
// in system variate 1 (record .a).
function values(hero) {
    return "frame " + engine.frameCount + ", scene " + engine.getCurSceneId() + ", hero at " + hero.getX() + ","
            + hero.getY() + ", HP " + hero.getProperty(0) + ", Ether x"
            + Packages.com.fenrarex.canceled.addin.data.GameData.getGoods(1).getCount();
}

function loaded(type, hero) {
    engine.showGameEngineForm();
    var runs = engine.getGameDataAddin().getSystemVariate(1);
    runs.setValue(runs.getValue() + 1);
    engine.saveSuperSystemVariates();
    engine.debugPrint("save: run " + runs.getValue());
    if (type == 0) {
        engine.getTimerAddin().setTimer("save", 5, false);
        return;
    }
    engine.debugPrint("save: continued " + values(hero));
    var notes = engine.newDataInputStream("notes.dat");
    engine.debugPrint("save: notes " + notes.readUTF() + ", volume "
            + engine.newProperties("settings.properties").getProperty("volume"));
    notes.close();
    engine.debugPrint("save: deleted " + engine.deleteGameArchive(0) + ", exists " + engine.gameArchiveExist(0));
    engine.continueGameLoad();
}

function save() {
    var hero = engine.getCurHero();
    hero.setPosition(hero.getX() + 64, hero.getY() + 32);
    hero.addProperty(0, -25);
    hero.addGoods(Packages.com.fenrarex.canceled.addin.data.GameData.getGoods(1), 2);
    engine.saveGameArchive();
    var notes = engine.newDataOutputStream("notes.dat"), settings = engine.newDataOutputStream("settings.properties");
    notes.writeUTF(values(hero));
    notes.close();
    settings.writeBytes("volume=80\n");
    settings.close();
    engine.debugPrint("save: saved " + values(hero) + ", exists " + engine.gameArchiveExist(0));
}

function onLoadStep(progress) {}
function onLoadFailed() { engine.debugPrint("save: continue failed"); }

engine.setJsGameLoadEventHandler("onLoadStep", "loaded", "onLoadFailed");
if (engine.gameArchiveExist(0)) engine.continueGameLoad(); else engine.newGameLoad(0);
