package com.sydato.android;

/**
 * Menu navigation state of one guide (greenDAO entity, app database): the open folder and the
 * selected menu item. A null or 0 folder is the root; a null item means nothing is selected.
 */
public class GuideMenuState {

    private Long id;
    private Integer guideId;
    private String userId;
    private Long currentFolderId;
    private Long selectedMenuItemId;

    public GuideMenuState() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getCurrentFolderId() {
        return currentFolderId;
    }

    public void setCurrentFolderId(Long currentFolderId) {
        this.currentFolderId = currentFolderId;
    }

    public Long getSelectedMenuItemId() {
        return selectedMenuItemId;
    }

    public void setSelectedMenuItemId(Long selectedMenuItemId) {
        this.selectedMenuItemId = selectedMenuItemId;
    }
}
