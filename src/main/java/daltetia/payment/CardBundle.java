/*
 * Plain holder for card entry fields, annotated for Parceler so that CardBundle$$Parcelable can
 * write and read it. All seven public strings are set directly or through the full constructor.
 */
package daltetia.payment;

import org.parceler.Parcel;

@Parcel
public class CardBundle {
    public String cardNo;
    public String expiryMonth;
    public String expiryYear;
    public String nameOnCard;
    public String cvv;
    public String nickName;
    public String zip;

    private void init(String cardNo,String expiryMonth,String expiryYear,String nameOnCard,String cvv,String nickName,String zip){
        this.cardNo = cardNo;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.nameOnCard = nameOnCard;
        this.cvv = cvv;
        this.nickName = nickName;
        this.zip = zip;
    }

    public CardBundle(String cardNo,String expiryMonth,String expiryYear,String nameOnCard,String cvv,String nickName,String zip){
        init(cardNo,expiryMonth,expiryYear,nameOnCard,cvv,nickName,zip);
    }

    /**
     * CardBundle$$Parcelable.read uses this constructor and then assigns the fields one by one.
     */
    public CardBundle(){}

}
