package net.daldanor.sdk.api;

/**
 * Every operation is keyed by scene_id; configure is the only one that takes the client and
 * publish ids.
 */
public abstract interface RecommendPageApi {
    public abstract void getRecommendPage(String scene_id, String craete_m_status, String change_m_status, String get_coin_status);

    public abstract void showRecommendPage(String scene_id, int recommend_m_status, String item_value);

    public abstract int checkRecommendPage(String scene_id);

    public abstract int getCreativeType(String scene_id);

    public abstract void setCallbackObject(String obj);

    public abstract void configure(String clientId, String publishId);
}
