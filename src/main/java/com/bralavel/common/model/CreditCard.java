/*
 * Holds a card's number, expiry month and year, and CVV. The constructor works out the issuer once
 * from the number by matching it against regular expressions. The class also checks the format of
 * each field and builds masked forms of the number that show only its last four characters, either
 * plain or split into groups. Equality and hashing depend on the number alone.
 */
package com.bralavel.common.model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCard implements Serializable {
    private static final long serialVersionUID = 5212345645129605815L;
    /**
     * Digit counts accepted: VISA 13 or 16 starting with 4, MASTER_CARD 16 starting 51 to 55, JCB
     * 15 starting 2131 or 1800 or 16 starting 35, UNIONPAY 16 to 19 starting 620 to 625.
     */
    private static final Pattern REG_VISA = Pattern.compile("^4[0-9]{12}(?:[0-9]{3})?$");
    private static final Pattern REG_MASTER_CARD = Pattern.compile("^5[1-5][0-9]{14}$");
    private static final Pattern REG_JCB = Pattern.compile("^(?:2131|1800|35\\d{3})\\d{11}$");
    private static final Pattern REG_UNIONPAY = Pattern.compile("^62[0-5]\\d{13,16}$");

    private String number;
    private String expiryMonth;
    private String expiryYear;
    private String cvv;
    /**
     * The type is computed once in the constructor from the number and never recomputed.
     */
    private CardType type;

    public String getLast4(){
        return number.substring(number.length()-4);
    }

    public enum CardType{
        VISA,
        MASTER_CARD,
        JCB,
        UNIONPAY,
        UNKNOWN
    }

    public boolean validateCard(){
        // All four fields must be non-null and match their format: digits only, month 01 to 12, a
        // four-digit year and a three-digit CVV; for example, a month of "7" or a CVV of "1234"
        // fails.
        return !(number == null || !number.matches("^[0-9]+$")) &&
                !(expiryMonth == null || !expiryMonth.matches("^0[1-9]|1[0-2]$")) &&
                !(expiryYear == null || !expiryYear.matches("^[0-9]{4}$")) &&
                !(cvv == null || !cvv.matches("^[0-9]{3}$"));
    }

    public CreditCard(String cardNumber, String expiryMonth, String expiryYear, String cvv){
        this.number = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
        this.type = getCardType(number);
    }

    public String getNumber(){
        return number;
    }

    public String getExpiryMonth(){
        return expiryMonth;
    }

    public String getExpiryYear(){
        return expiryYear;
    }

    public String getMaskingNumber(){
        // The mask is twelve asterisks followed by the last four digits, so "4111111111111111"
        // gives "************1111".
        return String.format("************%s", subLast4Number(number));
    }

    public String getMaskingSeparatorNumber(){
        // For a 16-digit number, this gives "****-****-****-1111".
        return withSeparator(String.format("************%s", subLast4Number(number)), 4, "-");
    }

    public String getMaskingCustomSeparatorNumber(String separator){
        return withSeparator(String.format("************%s", subLast4Number(number)), 4, separator);
    }

    private String subLast4Number(String number){
        String processedNumber = "";
        // A number of four or fewer characters is used whole, so "12" masks to "************12".
        if(number.length() > 4) {
            processedNumber = number.substring(number.length() - 4);
        }
        else{
            processedNumber = number;
        }
        return processedNumber;
    }

    public String getCvv(){
        return cvv;
    }

    public static CardType getCardType(final CharSequence number) {
        // Types are tried in enum declaration order and the first match wins. UNKNOWN has no
        // pattern, so it is only ever the fallback.
        for (CardType type : CardType.values()) {
            Pattern pattern = null;
            switch (type) {
                case VISA:
                    pattern = REG_VISA;
                    break;
                case MASTER_CARD:
                    pattern = REG_MASTER_CARD;
                    break;
                case JCB:
                    pattern = REG_JCB;
                    break;
                case UNIONPAY:
                    pattern = REG_UNIONPAY;
                    break;
            }
            if (pattern != null) {
                final Matcher matcher = pattern.matcher(number);
                if (matcher.matches()) {
                    return type;
                }
            }
        }
        return CardType.UNKNOWN;
    }

    public CardType getType(){
        return type;
    }

    public boolean equals(Object o){
        boolean returnValue = false;
        // A card also counts as equal to a String that holds the same number.
        if(o instanceof String) {
            returnValue = number.equals(o);
        }
        else if(o instanceof CreditCard){
            returnValue = number.equals(((CreditCard) o).number);
        }
        return returnValue;
    }

    /**
     * The number's hash, so cards equal by number hash alike.
     */
    public int hashCode(){
        return number.hashCode();
    }

    public String withSeparator(String target, int length, String separator){
        int offset = 0;
        int endIndex = length;
        // Only whole groups are counted. A 16-character target with length 4 gives 4 groups and 3
        // separators, while for a 14-character target, 3 groups are appended and the last 2
        // characters are not.
        int separatorAmount = target.length()/length;
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0; i<separatorAmount; i++){
            stringBuilder.append(target.substring(offset, endIndex));
            if(i < separatorAmount-1)
                stringBuilder.append(separator);
            offset += length;
            endIndex += length;
        }
        return stringBuilder.toString();
    }

    public boolean checkCardType(CardType cardType){
        // True for every type except UNKNOWN.
        return !cardType.equals(CardType.UNKNOWN);
    }
}
