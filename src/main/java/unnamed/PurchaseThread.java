package unnamed;

// Sends the shop's SMS away from the canvas thread.
final class PurchaseThread extends Thread {
    private UnlockMenu menu;

    PurchaseThread(UnlockMenu menu) {
        this.menu = menu;
    }

    /**
     * Only forwards to UnlockMenu.applySelection with the menu given at construction.
     */
    public final void run() {
        UnlockMenu.applySelection(menu);
    }
}
