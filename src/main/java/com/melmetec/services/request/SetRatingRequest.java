package com.melmetec.services.request;

/**
 * Every rating defaults to 0 and every text field to null when not filled in.
 */
public class SetRatingRequest extends BaseRequest {
    /**
     * Идентификатор заказа
     */
    public int OrderId;
    
    /**
     * Рейтинговая оценка работы системы
     */
    public int SysRating;
    
    /**
     * Отзыв(Ответы на вопросы анкеты)
     */
    public String OrderInfo;
    
    /**
     * Рейтинговая оценка работы перевозчика
     */
    public int PerformerRating;
    
    /**
     * Идентификатор перевозчика(исполнителя)
     */
    public int PerformerId;
    
    /**
     * Рейтинговая оценка работы водителя
     */
    public int DriverRating;
    
    /**
     * Рейтинговая оценка состояния салона транспортного средства
     */
    public int TaxisRating;
    
    /**
     * Отзыв (оценка чистоты салона)
     */
    public String TaxisInfo;
    
    /**
     * Свободный текст
     */
    public String Comment;
}
