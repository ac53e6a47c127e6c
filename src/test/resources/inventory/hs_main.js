// job_inventory test on the sample game's scene 0: the hero finds a Wooden sword and 2
// Ethers, wears the sword, composes the Iron sword once the sword is back in the bag, and wears the
// Iron sword once it has the level it needs (2).
function onLoadStep(progress) {
}

function onLoadFailed() {
}

function onLoadFinished(type, hero) {
    var data = Packages.com.fenrarex.canceled.addin.data.GameData, ether = data.getGoods(1);
    var sword = data.getEquipment(0).create(), iron = null;
    function say(what) {
        var worn = hero.getPutOnEquipment(0)[0];
        engine.debugPrint("inventory: " + what + ": attack " + hero.getProperty(5) + ", max HP " + hero.getProperty(1)
                + ", Ether x" + ether.getCount() + ", worn " + (worn == null ? "-" : worn.getEquipment().getName()));
    }
    hero.addEquipment(sword);
    hero.addGoods(ether, 2);
    say("found");
    say("wore the Wooden sword in slot " + hero.putOnEquipment(sword));
    say("composed " + hero.autoComposition(ether));
    say("took it off to bag place " + hero.putOffEquipment(sword));
    say("composed " + hero.autoComposition(ether).getName());
    var list = hero.getEquipmentList();
    for (var i = 0; i < list.size(); i++) {
        if (list.get(i) != null && list.get(i).getEquipment().getId() == 1) iron = list.get(i);
    }
    say("wore the Iron sword at level " + hero.getProperty(13) + " in slot " + hero.putOnEquipment(iron));
    hero.setProperty(13, 2);
    say("wore the Iron sword at level " + hero.getProperty(13) + " in slot " + hero.putOnEquipment(iron));
}

engine.setJsGameLoadEventHandler("onLoadStep", "onLoadFinished", "onLoadFailed");
engine.newGameLoad(0);
