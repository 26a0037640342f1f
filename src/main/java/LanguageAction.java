class LanguageAction implements ui.Action {
	
    int language;
    ui.MenuController menu;
    int page;
    private final CarMenuScreen screen;
    
    LanguageAction(CarMenuScreen carMenuScreen, int language, ui.MenuController menu, int page) {
        this.screen = carMenuScreen;
        this.language = language;
        this.menu = menu;
        this.page = page;
    }
    /**
     * The chosen code is applied to the screen context and also stored in SaveData.language.
     */
    public void run() {
        this.screen.ctx.setLanguage( this.language);
        SaveData.language = this.language;
        this.menu.showPage(this.page);
    }

    public boolean isEnabled() {
        return true;
    }
}
