/*
 * Declares the calls a bridge offers for recommend pages by scene id: configure, fetch statuses,
 * check, show, creative type and callback object.
 */
package net.daldanor.sdk.api;

public interface RecommendPageApi {
    void getRecommendPage(String scene_id, String create_m_status, String change_m_status, String get_coin_status);

    void showRecommendPage(String scene_id, int recommend_m_status, String item_value);

    int checkRecommendPage(String scene_id);

    int getCreativeType(String scene_id);

    void setCallbackObject(String obj);

    void configure(String clientId, String publishId);
}
