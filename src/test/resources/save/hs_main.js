// job_save test on the sample game's scene 0: a new game takes 25 HP from the hero,
// gives 2 Ethers, leaves a hole in the bag and sets variate 0 (kind 1) to 100 at frame 5, then a
// scene switch moves the hero (goods, bag and variate stay) and archive 0 is saved; a run that
// finds the archive continues it and prints the same values, switches the system set (variate 0
// stays), changes the Ethers and continues it again in the same process, which gives the saved
// values again; then it deletes the archive and continues it again, which fails. Each run counts
// itself in system variate 1 (record .a). A save before any scene is loaded stores nothing and
// says so. With the property save.into, the first continue is followed by one into that scene
// (which fails to load) while the door keeps saved state (flag 32, key 1).
var GameData = Packages.com.fenrarex.canceled.addin.data.GameData, continued = 0;
var into = java.lang.System.getProperty("save.into");
function values(hero) {
    var list = hero.getEquipmentList(), bag = [];
    for (var i = 0; i < list.size(); i++) bag.push(list.get(i) == null ? "-" : list.get(i).getEquipment().getName());
    return "frame " + engine.frameCount + ", scene " + engine.getCurSceneId() + ", hero at " + hero.getX() + ","
            + hero.getY() + ", HP " + hero.getProperty(0) + ", Ether x" + GameData.getGoods(1).getCount()
            + ", bag [" + bag.join(", ") + "], variate 0 = " + engine.getGameDataAddin().getSystemVariate(0).getValue();
}

function loaded(type, hero) {
    engine.showGameEngineForm();
    if (type == 2) {
        saved(hero);
        return;
    }
    var runs = engine.getGameDataAddin().getSystemVariate(1);
    runs.setValue(runs.getValue() + 1);
    engine.saveSuperSystemVariates();
    engine.debugPrint("save: run " + runs.getValue());
    if (type == 0) {
        engine.getTimerAddin().setTimer("save", 5, false);
        return;
    }
    engine.debugPrint("save: continued " + values(hero));
    if (into != null) {
        var door = engine.getSceneActor(1);
        door.setFlag(32);
        door.baseInfo[24] = 1;
        engine.continueGameLoad(Number(into));
        return;
    }
    if (continued++ == 0) {
        engine.setSuperSystemVariatesRecordID(0);
        engine.debugPrint("save: system set switched, variate 0 = " + engine.getGameDataAddin().getSystemVariate(0).getValue());
        GameData.getGoods(1).setCount(7);
        engine.continueGameLoad();
        return;
    }
    var notes = engine.newDataInputStream("notes.dat");
    engine.debugPrint("save: notes " + notes.readUTF() + ", volume "
            + engine.newProperties("settings.properties").getProperty("volume"));
    notes.close();
    engine.debugPrint("save: deleted " + engine.deleteGameArchive(0) + ", exists " + engine.gameArchiveExist(0));
    engine.continueGameLoad();
}

function save() {
    var hero = engine.getCurHero();
    hero.addProperty(0, -25);
    hero.addGoods(GameData.getGoods(1), 2);
    hero.addEquipment(0, 1);
    hero.addEquipment(1, 1);
    hero.dropEquipment(hero.getEquipmentList().get(0));
    engine.getGameDataAddin().getSystemVariate(0).setValue(100);
    engine.switchGameLoad(0, hero.getX() + 64, hero.getY() + 32, 1);
}

function saved(hero) {
    engine.saveGameArchive();
    var notes = engine.newDataOutputStream("notes.dat"), settings = engine.newDataOutputStream("settings.properties");
    notes.writeUTF(values(hero));
    notes.close();
    settings.writeBytes("volume=80\n");
    settings.close();
    engine.debugPrint("save: saved " + values(hero) + ", exists " + engine.gameArchiveExist(0));
}

function onLoadStep(progress) {}
function onLoadFailed() { engine.debugPrint("save: continue failed at frame " + engine.frameCount); }

engine.setJsGameLoadEventHandler("onLoadStep", "loaded", "onLoadFailed");
if (engine.gameArchiveExist(0)) {
    engine.continueGameLoad();
} else {
    engine.debugPrint("save: before a scene, stored " + engine.saveGameArchive() + ", exists " + engine.gameArchiveExist(0));
    engine.newGameLoad(0);
}
