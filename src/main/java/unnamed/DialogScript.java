package unnamed;

// Runs the stage's dialogs: in the tutorial each step's dialog (its id is the step) shows once;
// OK moves the tutorial on, except at the steps the player answers by acting (9 and 11).
final class DialogScript {
    final Dialog dialog = new Dialog();
    GameCanvas game;
    boolean tutorial;
    int shownStep = -1;

    DialogScript(GameCanvas game) {
        this.game = game;
    }

    final void tick() {
        if (tutorial && game.dialogStep != shownStep) {
            shownStep = game.dialogStep;
            dialog.show(shownStep);
            tutorial = dialog.isOpen();
        }
    }

    final void ok() {
        boolean step = tutorial && dialog.shownId == game.dialogStep;
        dialog.close(game.hero.tileX, game.hero.tileY);
        if (step && game.dialogStep != 9 && game.dialogStep != 11) {
            game.dialogStep++;
        }
    }

    // skips the rest of the tutorial
    final void skip() {
        dialog.close(game.hero.tileX, game.hero.tileY);
        tutorial = false;
    }
}
