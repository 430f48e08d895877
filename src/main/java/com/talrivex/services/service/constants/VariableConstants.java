/*
 * Holds fixed values shared through static fields: a list of low-balance amounts with a matching
 * list of ids, two integer settings for the low-balance alert, links to the terms and privacy
 * pages in English and Spanish, and long HTML strings carrying the full terms and privacy text in
 * the same two languages. The class has no methods and no state beyond these fields, so callers
 * read them straight from the class. Every field is public, static and not final, so any code can
 * reassign it, and later readers see the new value. Values that come in two languages use the same
 * base name with an _EN or _ES suffix, so a caller picks one by language.
 */
package com.talrivex.services.service.constants;

/**
 * Has no constructor of its own, so Java gives it a public no-argument constructor. The fields are
 * static, so an instance adds nothing: each field exists once per class loader, and Java sets all
 * of them, in the order they are written, the first time the class is used. Code that reassigns a
 * field changes it for every reader in that class loader at once, because no copy is taken.
 * Nothing here guards against two threads writing a field at the same time.
 */
public class VariableConstants {
    /**
     * Runs parallel to LOWBALANCEAMOUNTIDS: both arrays have six entries, and the label at an
     * index belongs with the id at that same index. Entry 0, "Select Amount", is a prompt rather
     * than an amount. Its partner id is the empty string, so a chosen id that is empty means the
     * prompt was picked, not an amount. Entries 1 to 5 run from "$1.00" to "$5.00" in steps of one
     * dollar. For example, index 3 gives the label "$3.00" and the id "3". To add, remove or
     * reorder an amount, make the same change at the same index in both arrays, or labels and ids
     * stop matching.
     */
    public static String[] LOWBALANCEAMOUNTLIST = new String[] {"Select Amount","$1.00","$2.00","$3.00","$4.00","$5.00"};
    /**
     * Each id is the whole-dollar amount of its label in LOWBALANCEAMOUNTLIST, written without the
     * "$" or the ".00". For example, index 5 pairs "5" with "$5.00". Index 0 holds an empty string
     * to match the "Select Amount" prompt, so Integer.parseInt on that entry throws
     * NumberFormatException. Parse only entries 1 to 5, or check for the empty id first. Both the
     * array reference and its elements can be changed by any code, and a change to an element here
     * is seen by every reader of this field.
     */
    public static String[] LOWBALANCEAMOUNTIDS = new String[] {"","1","2","3","4","5"};
    /**
     * Holds the boxed value 4 as an Integer, not an int. If code reassigns it to null, any use
     * that unboxes it, such as arithmetic or a comparison with an int, throws
     * NullPointerException. To compare two Integer values, use equals or unbox them first. The ==
     * operator checks whether two objects are the same, and it only happens to work for small
     * values because Java caches Integer objects from -128 to 127.
     */
    public static Integer LOWBALANCEALERTSHOWINTERVAL = 4;
    /**
     * Holds the boxed value 1, which matches the id at index 1 of LOWBALANCEAMOUNTIDS, the one
     * paired with the "$1.00" label. The two types differ, though: this field is an Integer and
     * the ids are Strings. A match needs a conversion, for example Integer.parseInt("1") == 1 or
     * String.valueOf(1).equals("1"), because Integer.equals on the String "1" returns false. The
     * rules for unboxing null and for comparing Integer values, given for the field above, apply
     * here too.
     */
    public static Integer LOWBALANCEALERTAMOUNT = 1;

    /**
     * Goes with TERMSOFSERVICELINK_ES: the two links are identical except for the language suffix
     * before the extension, "-en" here and "-es" in its partner. Keep that pattern when a link
     * changes, so that any caller choosing between the two by language still gets matching pages.
     * This link also goes with the HTML string TERMSOFSERVICETEXT_EN below, which carries the same
     * terms as inline text.
     */
    public static String TERMSOFSERVICELINK_EN = "https://legal.example/app/docs/worldchatterms-en.php";
    /**
     * Gives the Spanish form of the terms page link, and differs from TERMSOFSERVICELINK_EN only
     * in the "-es" suffix. If a page moves, update both entries in the pair so the two languages
     * keep pointing at the same document.
     */
    public static String TERMSOFSERVICELINK_ES = "https://legal.example/app/docs/worldchatterms-es.php";

    /**
     * Uses the same "-en"/"-es" pattern as the terms links, with PRIVACYPOLICYLINK_ES as its
     * Spanish partner. The inline HTML string PRIVACYPOLICYTEXT_EN below carries the English
     * privacy text, so the link and the inline text are two separate copies. Editing one does not
     * change the other.
     */
    public static String PRIVACYPOLICYLINK_EN = "https://legal.example/app/docs/worldchatprivacypolicy-en.php";
    /**
     * Holds the Spanish privacy page link and differs from PRIVACYPOLICYLINK_EN only in the
     * language suffix. Its inline partner is PRIVACYPOLICYTEXT_ES. Keep the link and the inline
     * text in step by hand when either one changes.
     */
    public static String PRIVACYPOLICYLINK_ES = "https://legal.example/app/docs/worldchatprivacypolicy-es.php";

    /**
     * Is the only text field here with no _EN or _ES partner, so it gives the same value whatever
     * the language. It holds an empty string, not null, so calls such as length() or isEmpty()
     * work on it without a null check. Code that shows it gets no text.
     */
    public static String REASONABLEUSEPOLICYTEXT = "";

    //Terms of Service Text
    public static String TERMSOFSERVICETEXT_EN = "<div>\n" +
            "<div>\n" +
            "    \n" +
            "<strong>World Chat Terms of Use </strong>\n" +
            "\n" +
            "    <p><br>The TalriVex application (\"App\") is made available to you by Northwind Telecom, Inc. (the \"Provider\").  By registering for the Service, using the App, taking advantage of our promotional offers and/or continuing to remain registered for the Service in the event we notify you of a change to these terms, you confirm that you agree to accept and abide by these terms and consent to the use and disclosure of your personally identifiable information and other practices described in our privacy policy statement.</p>\n" +
            "\n" +
            "    <p> <strong>1. Description of Service</strong></p>\n" +
            "    \n" +
            "<p>The App is available to anyone with a U.S. mobile phone number. The App lets you connect voice calls made from the U.S. to standard fixed and mobile numbers in any foreign country listed in 'Call Rates' in the App using your compatible device, provided you have sufficient Credit available (the \"Service\").  Please note it is not possible to call another phone number in the U.S. using the App and it is not possible to use the App or make calls from the App if you are outside the U.S.</p>\n" +
            "    \n" +
            "<p>The Service is only available if you have a compatible device (a device on Android 6.0 and above or IOS 9 and above). You will be responsible for updating your App from time to time. You may download the App onto a compatible device and must then enter a valid mobile phone number.</p>\n" +
            "    \n" +
            "<p>You will have to carry out a security validation process to confirm that you are using the App for the mobile phone number that you've given us. The App account and content cannot be shared, and may only be used by the individual who is the account holder for the relevant mobile phone number.</p>\n" +
            "    \n" +
            "<p>As soon as you register and begin using the App, TalriVex will store records of your voice calls made via the App indefinitely, unless you delete your calls from the call history or we delete your account for inactivity.  You can delete a call from the call history within the App so that the call no longer appears in the App by selecting the call and pressing the delete button. Deleting the App from your device prior to deleting calls from your call history within the App will allow the call history to display those calls within the app upon your next install of the App. You must delete calls from your call history prior to deleting your call log on the App if you no longer want a record of those calls to display within the App.</p>\n" +
            "    \n" +
            "<p>It is your responsibility to ensure that private or sensitive information is deleted from the App. TalriVex is not responsible for any information that is not correctly deleted from the App in accordance with the instructions in these terms.</p>\n" +
            "    \n" +
            "<p>The App is for person to person communications only.</p>\n" +
            "    \n" +
            "<p>The App is not a replacement for your mobile phone. The App does not support calls to all numbers and does not allow you to make emergency calls.</p>\n" +
            "\n" +
            "\n" +
            "    <p><strong>2. Charges </strong></p>\n" +
            "    \n" +
            "<p>There is no monthly subscription charge for the App.  However, in order to make Calls using the App you must have sufficient Credit.  You can add Credit to your account by topping up in increments of $5/$10/$20 using a credit or debit card and PayPal.  Once you have filled in your card details and submitted your payment the amount shall be debited from your debit/credit card and added to your TalriVex Credit balance. </p>\n" +
            "    \n" +
            "<p>Calls made using the App will be charged on a per minute basis, at the rates set out in 'Call Rates' in the App. We reserve the right to change the call rates (including the Promotion Destinations) at any time without giving prior written notice.</p>\n" +
            "    \n" +
            "<p>You may also be charged by their mobile service provider for connecting calls to the App. If you had a minutes bundle this charge may be taken from your regular allowance.</p>\n" +
            "    \n" +
            "<p>In order to access the Service, the App will ask you to dial a U.S. access numbers to initiate calls. You should check with your mobile service provider before using the App to determine what charges might apply to you.  In order to make a call using the App, you must have at least enough Credit to call your selected number for 1 minute (i.e. if you are calling a number in a country where the charge per minute is $0.15, you must have at least $0.15 Credit to activate the call if you are calling a country where the charge per minute is $0.03 you must have at least $0.03). Our system will announce the rate and the call duration available based on your balance when you initiate a call. Calls will automatically terminate when your account balance reaches zero. </p>\n" +
            "    \n" +
            "<p>A refill will not be reimbursed provided that: (i) it is after 90 days (ii) it is partially consumed (iii) it comes from an offer or marketing promotion.\n" +
                    "The credit / balance of the application will expire after 6 months if it has not been used.</p>\n" +
            "\n" +
            "\n" +
            "    <p><strong>3. Credits</strong></p>\n" +
            "\n" +
            "<p>Users cannot exchange Credit for cash or anything else of equal or non-equal value. Referees cannot be refunded on the $5 minimum top-up payment which enabled them to take part in the Refer a Friend Offer and obtain the Credit.</p>\n" +
            "    \n" +
            "<p>Credit will appear in the Balance screen on the App as free credit and will appear separately to the user's paid balance. Reward credit will be displayed separately in the Balance History page too.</p>\n" +
            "\n" +
            "\n" +
            "    <p><strong>4. Promotional Offers</strong></p>\n" +
            "\n" +
            "<p>We may make certain promotional offers available from time to time.  Presently, registered App users who have topped up: (i) at least once; and (ii) at least $5, can refer the App (\"Referrer\") to a new user (\"Referee\") by 'sharing' the App and generating a specific promotional URL share code (this can be sent my SMS, email, multimedia message or social media) (\"Share Code\"). </p>\n" +
            "    \n" +
            "<p>If the Referee downloads the App from a Share Code and, within 30 days of receiving the Share Code, registers an account and makes a successful top up of at least $5, then the Referee and the Referrer will each earn $1 free TalriVex credit (\"Credit\").  The Credit will be applied to the Referrer and Referees accounts between 24 and 48 hours of the Referee making the successful top up (the \"Refer a Friend Offer\").  </p>\n" +
            "    \n" +
            "<p>We reserve the right to change the value of the Refer a Friend Offer at any time without notice to the Referrer or Referee.  We also reserve the right to end this Offer at any time, without giving notice.</p>\n" +
            "\n" +
            "\n" +
            "<p><strong>5. Sub-accounts and Balance Transfer Funds</strong></p>\n" +
            "\n" +
            "<p>Sub -accounts The App has the functionality of adding or deleting a sub-account, which allows you to have a sub-account by entering a mobile phone number and pressing the \"Add\" button that will send an SMS invitation to another user to become a sub-account of the main account.</p>\n" +
            "    \n" +
            "<p>The account of the main user can make the balance / credit transfer to the sub-account as well as view the call history of the sub-account. The calls made by the sub-account will be financed with the balance/credit of the main account, once the invitation to become a sub-account has been accepted.</p>\n" +
            "    \n" +
            "<p>The main user can delete any associated number as a sub-account at any time in the \"Delete\" option in the subaccount section. Thereafter, the primary user will no longer be able to see the call history of the sub-account and the balance of the secondary account will be reduced to zero.</p>\n" +
            "    \n" +
            "<p>Balance Transfer Funds. The App allows you to transfer funds from your account to that of another user account. For this you must enter the mobile phone number of an existing user in the Application and an amount to transfer to that mobile phone number. The end user must confirm the mobile phone number and the amount before initiating the transfer. The funds will be automatically deducted from the initiator's account and added to the account of the recipient who will receive a notification of receipt of funds from the sender.</p>\n" +
            "    \n" +
            "<p>The sender will have 24 hours to undo the balance transfer, if the funds are still available in the recipient's account, then they will be deducted from the recipient's account automatically and will be added back to the initiating user's account.</p>\n" +
            "    \n" +
            "<p>We reserve the right to change the sub-account functionality and the balance transfer at any time without prior notice. We also reserve the right to terminate these features at any time, without prior notice.</p>\n" +
            "\n" +
            "\n" +
            "<p><strong>6.Taxes</strong></p> \n" +
            "\n" +
            "<p>Our rates and charges include certain taxes, surcharges or fees assessed on your use of the Service by federal, state and local governments.  In addition, at our discretion, we may cease including any such part of these amounts in our rates and charges.  To the extent any applicable fees and taxes in connection with your purchase or use of the Service is not included, or we cease including such fees and taxes in our rates and charges, you are responsible for and must pay any applicable fees and taxes in addition to the payment for your Service.</p>\n" +
            "\n" +
            "<p><strong>7. Customer Responsibilities</strong> </p>\n" +
            "\n" +
            "<p>You are responsible for keeping your TalriVex log in details and your device(s) secure. Do not share these details and keep them safe. It is your responsibility to ensure that your device(s) are secure and not accessible to others. We are not responsible for any losses or charges incurred by you as a result of your failure to keep your device(s) or your TalriVex log in details secure.</p>\n" +
            "    \n" +
            "<p>You acknowledge that all intellectual property rights in the App, anywhere in the world belong to us or our licensors, that rights in the App are licensed (not sold) to you, and that you have no rights in, or to, the App other than the right to use it in accordance with these terms.</p>\n" +
            "    \n" +
            "<p>Some device features set by the device manufacturer may not be supported by the App, for example anonymizing your caller ID.  Anonymous calls cannot be made from the App.\n" +
                "We shall have no liability for any decrease in device functionality as a result of your use of the App. Any numbers that you have barred on your mobile account (e.g. international calls) will not be applied in the App.</p>\n" +
            "\n" +
            "<p><strong>8. Improper uses of the application</strong></p>\n" +
            "    \n" +
            "<p>You must not use the App: </p>\n" +
            "    \n" +
            "- For any application that constitutes, promotes or is used in connection with spyware, adware, other malicious programs or code;<br>\n" +
            "- For unlawful or fraudulent purposes, or in connection with a criminal offence or other unlawful activity;<br>\n" +
            "- To send, receive, upload, download, use or reuse any material that is illegal, offensive, abusive, malicious, threatening, racist, indecent, defamatory, derogatory, obscene, menacing, or otherwise objectionable;<br>\n" +
            "- To harass, stalk, inconvenience, cause annoyance or needless anxiety to any person, impersonate any other person or act in a way which may reasonably be objectionable or is otherwise injurious to third parties;<br>\n" +
            "- For business, commercial or unreasonable use;<br>\n" +
            "- In any way that breaches copyright, trademark, confidence, privacy or infringes the intellectual property rights of others;<br>\n" +
            "- In any way that causes, or is likely to cause, the Services or access to the Services to be interrupted, damaged or impaired in any way;<br>\n" +
            "- To initiate the sending of unsolicited advertising or promotional material including without limitation junk-mail for commercial or non-commercial reasons; or via a Gateway so that the Service is provided via the Gateway to third parties.\n" +
            "\n" +
            "    \n" +
            "<p><strong>9. Indemnification</strong></p>\n" +
            "\n" +
            "<p>If any third party brings a claim against us in connection with, or arising out of (i) your breach of these terms; (ii) your breach of any applicable law of regulation; (iii) your infringement or violation of the rights of any third parties (including intellectual property rights); or (iv) any content that you transmit over the service, you will indemnify and hold TalriVex harmless from and against all damages, liability, loss, costs and expenses (including reasonable legal fees and costs) related to such claim.</p>\n" +
            "\n" +
            "<p><strong>10. Disclaimer</strong></p>\n" +
            "    \n" +
            "<p>We don't represent or warrant that the App is free of inaccuracies, errors, delays, bugs or interruptions. We can't promise that the App will be free from interruptions or that the Service is reliable, of a certain quality, accurate, complete or otherwise valid.</p>\n" +
            "    \n" +
            "<p>The App is provided with the reasonable care and skill of a provider of free-of-charge apps developing to allow use across multiple operating systems and devices with functionality that will vary as a result.  Other than this and as required by law it is provided \"as is\" with no warranty, express or implied, of any kind and we expressly disclaim any and all warranties of fitness for purpose, availability, storage of data, security, title and/or non-infringement. You use the App at your own discretion and risk.  </p>\n" +
            "\n" +
            "    <p><strong>11. Other Terms. </strong></p>\n" +
            "\n" +
            "<p>You agree that these terms may be assigned by us to any third party without your consent. We reserve the right to amend, terminate or suspend this Service at any time.</p>\n" +
            "    \n" +
            "<p>These terms are governed by the law of the State of Florida and are subject to the exclusive jurisdiction of the courts of the State of Florida, which both you and we submit to. You can contact us for support via email at the following address:  [EMAIL].  </p>\n" +
            "\n" +
            "<p>Effective Date: These Terms of Use were last updated on 7/24/2018.</p>\n" +
            "\n" +
            "</div>\n" +
            "</div>";

    //Privacy Policy Text
    public static String PRIVACYPOLICYTEXT_EN = "<div id=\"content\">\n" +
            "<div id=\"copy\">\n" +
            "    \n" +
            "<strong>Privacy Policy</strong>\n" +
            "    \n" +
            "<p><br>\n" +
            "The TalriVex application (\"App\") and our website (\"Website\") is made available to you by Northwind Telecom, Inc. (\"us\", \"our\", or \"we\").  We are committed to protecting the privacy of your personal information. To better protect your privacy, we provide this notice explaining our online information practices and the choices you can make about the way your information is used at our site.</p>\n" +
            "    \n" +
            "<p>This Privacy Policy (the \"Policy\") sets forth our policies and procedures regarding the collection, use, and sharing of your personal information.</p>\n" +
            "    \n" +
            "<p>We also explain the steps we take to protect your information and how you can limit the collection, use and sharing of your information. This Policy is incorporated into and subject to the TalriVex Terms of Use. Please make sure you read and agree with our Terms of Use if you want to use the App or our visit our Website (collectively, the \"Service\").</p>\n" +
            "    \n" +
            "<p>We may update this Policy from time to time and you should review it periodically for changes. Any updated Policy will be posted on our Website and the App.</p>\n" +
            "\n" +
            "<p>\n" +
            "    <strong>Information We Collect and How We Use It</strong></p>\n" +
            "    \n" +
            "<p>As part of the Service you may provide certain information to us like your name, email address, mobile phone number, payment information, and other personal information necessary to verify your and/or your phone number, as well as for us to provide you with customer support.  In addition, the App automatically collects certain other information like your security code, password and login credentials, service related diagnostic and performance indicators, call records, network traffic numbers, phone or social network contact information, information about your device, mobile network, and your internet connection, IP Address, your visits to our Website and the websites you come from and go to next, device location information, other information from third parties that help us operate, provide and customize our Service. </p>\n" +
            "    \n" +
            "<p>We may use your email address and mobile number to send you messages about the Service. We may also use email and mobile number to keep you up to date with news about the service, marketing campaigns and promotions. If you do not want to be kept informed via email, please contact us at [EMAIL].</p>\n" +
            "    \n" +
            "<p>The App collects and processes information about demographics and usage of the Service that help guide and carry out TalriVex marketing activities. </p>\n" +
            "    \n" +
            "<p>Information usage in this category is general and in no way can be used to identify specific users, phone numbers, or email addresses.</p>\n" +
            "    \n" +
            "<p>TalriVex does not sell or license your information to third parties without your consent and TalriVex does not sell, rent or lease its customer lists to third parties.</p>\n" +
            "\n" +
            "<p><strong>Share TalriVex</strong></p>\n" +
            "\n" +
            "<p>If you use our referral tools to inform a friend about our Service, the App requests you provide the friend's phone number or email address to send out this specific information. The App does not record or reuse this information to market to the friend/recipient. Attachments are strictly forbidden and you expressly agree not to add any attachment to any correspondence sent via the App or Website.</p>\n" +
            "    \n" +
            "<p>You also agree that you will not use these tools for any other purpose but to share this App service with others.</p>\n" +
            "    \n" +
            "<p>Some of our Services allow you to share information with others on a public basis. If you post information on a public feature of our Services or through social media sites, plug-ins or other applications, do not forget this information is public on our Services and, depending upon your privacy settings, may also become public on the Internet. When you post on Communities, the admin of the Community has the ability to allow everybody to access it, but you can always actively delete messages you posted. We cannot prevent or control further use of this information so please make sure you only post information that you’re happy to be seen publicly. We may also further use such public information you share, for various reasons, such as improving our service and providing you with relevant content, and analyzing trends.</p>\n" +
            "\n" +
            "<p>\n" +
            "    <strong>Sharing Information</strong></p>\n" +
            "              \n" +
            "<p>We will only share your information with third parties (for example, our group companies or suppliers):</p>\n" +
            "              \n" +
            "- With your consent (including as set out in this Policy), to help us operate, provide, improve, understand, customize, support, and market our Services, and for general, operational and administrative purposes.<br>\n" +
            "- As reasonably necessary in order to provide the Services to you or to carry out your instructions. For example, we may provide your credit card information and billing address to our payment processing company solely for the purpose of processing payment for a transaction you have requested.<br>\n" +
            "- Where such third party's assistance is deemed necessary to enable us to inform you about new products, services, promotions or different payment methods.<br>\n" +
            "- Where your data is on an anonymous and aggregated basis, meaning you could not be personally identified from it.<br>\n" +
            "- When you submit information by interacting with our social media channels (for example, by providing a testimonial about one of our Services) we may publish the information you submitted, alongside your name and home country on the Website and /or App and social media channels.<br>\n" +
            "- In the event that there is a sale of the assets of TalriVex or corporate restructuring, or as a result of a change of control of the Provider or one of its group companies, or in preparation of any of these events. Any third party to which the assets or the Provider (or any group company) is transferred to will have the right to continue to use the information that you provide to us in the manner set out in this Policy.<br>\n" +
            "<br>\n" +
            "    <p>In addition, under special circumstances we may share your information:</p>\n" +
            "    \n" +
            "- As we reasonably believe is permitted by law or regulation, including subpoenas, court orders and search warrants, and as otherwise permitted or required by law.<br>\n" +
            "- In order to comply with any legal obligation, or in order to enforce or apply the TalriVex Terms of Service and/or any other agreement with you; or to protect the rights, property, or safety of TalriVex and the provider, our users, or others, to protect against fraudulent, malicious, abusive, unauthorized or unlawful use of our Services and to protect our network, Services, devices and users from such use.<br>\n" +
            "    \n" +
            "<p>Lastly, we may use external advertising companies to serve ads when you have visited the Website and/or downloaded the App. These companies may use information (but not information that includes your name, address, email address or telephone number) about your visits to the Site and other websites in order to provide advertisements about goods and services of interest to you. If you would like more information about this practice and to know your choices about not having this information used by these companies, contact us in the following email ([EMAIL] ).\n" +
                    "Your details may be stored and processed any country in which TalriVex or the provider and its affiliates, subsidiaries or agents maintain facilities. By using the Services, you consent to any such transfer of the information outside your country.</p>\n" +
            "\n" +
            "<p>\n" +
            "    <strong>Reviewing and Changing your Personal Information</strong></p>\n" +
            "\n" +
            "<p>We may occasionally ask you to provide information on your experiences of using the App or other parts of the Services which will be used to improve the quality and provision of the Services. You are under no obligations to provide any such information.</p>\n" +
            "    \n" +
            "<p>As a registered member, you can review and change personal information at any time by accessing your account on the App. Please be sure to update your personal information promptly if it changes or becomes inaccurate. We may retain some information from closed accounts so that we can comply with law, prevent fraud, assist with investigations, resolve disputes, analyze, or troubleshoot programs, enforce our Terms of Use, or take other actions permitted by law. Likewise, if your account or membership is terminated or suspended, we may maintain some information to prevent you from re-registering.\n" +
                    "Any and all information which is voluntarily submitted in feedback forms on the Website is used for the App purposes of reviewing this feedback and improving the App service and website. \n" +
                    "The App reserves the right to utilize anonymous information for marketing purposes, for instance by displaying selected comments on the Website or in other communications. Further, the App may from time to time ask you to provide information on your experiences which will be used to measure and improve quality. You are at no time in any obligation to provide any of such data.</p>\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Choices/Opt Out </strong><br> <br>\n" +
            "\n" +
            "We may send you messages about updates, faults, alerts and other types of issues relating to technical aspects and/or the usability of the App and other parts of the Services. We may also contact you to keep you up to date with news about TalriVex and the Services, including new products, campaigns, promotions and payment methods.\n" +
                    " If you prefer not to receive marketing information or wish to fully deactivate your account information from us, follow the specific instructions in promotional messages or send us an e-mail to Customer Service at [EMAIL] . Please note that these communication choices do not apply to mandatory service communications that are considered part of the Services, which you may receive periodically unless you delete the App.</p>\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Marketing SMS</strong><br> <br> \n" +
            "\n" +
            "TalriVex may occasionally send promotional SMS to you. You can cancel these SMS messages at any time by texting STOP to the number you received the SMS from. You will thereafter not receive any additional promotional SMS messages from TalriVex. If you want to join again, just let us know by sending an email to [EMAIL] and we will start sending promotional SMS to you again.</p>\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Marketing Emails</strong><br> <br>\n" +
            "\n" +
            "Marketing emails you receive from us will include an unsubscribe feature usually found at the bottom of the email that you may use to opt out of receiving future marketing emails. These emails include promotions, marketing campaigns, new products and/or related information.</p>\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Information Shared with Third-Party Advertising Entities or Social Networks</strong><br> <br>\n" +
            "\n" +
            "TalriVex may share certain information, including email addresses and mobile phone numbers, with third parties like Google or Facebook for marketing, advertising and analysis purposes, including the delivery of advertising campaigns and preparing and sharing aggregate business and marketing reports, demographic profiling and to deliver targeted advertising about products and services. We request that all of these vendors and partners protect your information and limit their use of the data to the purposes for which it was provided.  Third Party Sites\n" +
            "Our site or App may contain links to other third-party websites or you may access Apps from a third- party site. We have no control over these third party sites and We are not responsible for the privacy practices or the content of these third-party sites and platforms. We recommend that you review the policies and practices of the sites you visit.\n" +
            "\n" +
            "We advise that you should also review the privacy policy of the third party sites, which may include practices that are different from the practices described here.</p>\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Use of Cookies</strong><br> <br>\n" +
            "\n" +
            "To enhance your experience with our site, we use \"cookies.\" Cookies are pieces of information, consisting of a text file, used by your computer's browser to store your preferences. We use both session and persistent cookies. Cookies, by themselves, do not identify users, cookies do not tell us your email address or other personally identifiable information unless you choose to provide this information to us.\n" +
            "\n" +
            "When you visit the App and/or our Website, we and our business partners may use cookies and other tracking technologies for a variety of purposes.\n" +
            "You can disable the cookie and the information will not be collected. Please refer to your browser Help instructions to learn more about cookies and how to manage their use. If you choose to decline cookies, some of the functionality of a website may be impaired.</p>\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Security</strong><br> <br>\n" +
            "\n" +
            "The App has put in place appropriate physical, electronic, and managerial procedures to safeguard and help prevent unauthorized access, maintain data security, and correctly use the information we collect online. All information submitted is protected by our secure server, which automatically encrypts your personally identifiable information so that it cannot be read while traveling over the Internet.</p>\n" +
            "\n" +
            "<p>Although we work hard to protect your information that we collect and store, no program is 100% secure and we cannot guarantee that our safeguards will prevent every unauthorized attempt to access, use or disclose that information.</p>\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Notification of Changes</strong><br> <br>\n" +
            "    \n" +
            "The App reserves the right to modify the provisions of this Policy if deemed necessary, so please check back periodically for changes. You will be able to see that changes have been made by checking to see the effective date posted in the Policy. You agree that your continued use of the App service shall constitute your acceptance of the Privacy Statement.</p>\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Keeping Children Safe</strong><br> <br> \n" +
            "\n" +
            "The App does not knowingly market to or collect information from children under the age of 13 without obtaining verifiable parental consent.  Please be aware that allowing a child to use a device or our Service may result in that child’s information to be collected as described in this Policy.  It is important to be involved in your child’s online activities to ensure that information is only collected with your consent.   </p>\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Customer Proprietary Network Informatio CPNI</strong><br> <br>\n" +
            "    \n" +
            "CPNI is information made available to us solely by virtue of our relationship with you that relates to the type, quantity, destination, technical configuration, location, and amount of use of the telecommunications and interconnected VoIP services you purchase from us, as well as related billing information. You have a right, and we have a duty, under federal law to protect the confidentiality of your CPNI. We use and share your CPNI within the TalriVex group companies and with/to their agents, contractors and partners for marketing purposes, including to offer you services that are different from the services you currently purchase from us. If you don’t want your CPNI used for the marketing purposes described above, please notify us online at [EMAIL]. Unless you notify us, we may use your CPNI as described above and your choice will remain valid until you notify us that you wish to change your selection. Your decision about use of your CPNI will not affect the provision of any Services you currently have with us. </p>\n" +
            "\n" +
            "<p><br>\n" +
            "    <strong>Contact Us</strong><br> <br>\n" +
            "\n" +
            "If you have any questions regarding this statement, or would like more information on our privacy practices, please contact us at [EMAIL]</p>\n" +
            "\n" +
            "    \n" +
            "</div>\n" +
            "</div>";

    //Spanish ==================================================================================================
    public static String TERMSOFSERVICETEXT_ES = "<div>\n" +
            "<div>\n" +
            "    \n" +
            "<strong>TalriVex Términos de uso</strong>\n" +
            "\n" +
            "   <p>La aplicación TalriVex (\"Aplicación/ App\") está disponible por parte de Northwind Telecom, Inc. (el \"Proveedor\").  Al registrarse para el Servicio, utilizar la Aplicación, aprovechar nuestras ofertas promocionales y/o permanecer  registrado para el Servicio en caso de que le notifiquemos un cambio a estos términos, usted confirma aceptar y cumplir con estos términos y consentimiento para el uso y divulgación de su información de identificación personal y otras prácticas descritas en nuestra declaración de política de privacidad.</p>\n" +
            "\n" +
            "<p><strong>1. Descripción del servicio</p></strong>\n" +
            "\n" +
            "<p>La aplicación está disponible para cualquier persona con un número de teléfono móvil de EE. UU. La aplicación le permite conectar llamadas de voz realizadas desde los EE. UU. a números fijos y móviles estándar en cualquier país extranjero incluido en \"Tarifas de llamadas\" en la aplicación, utilizando su dispositivo compatible, siempre que tenga suficiente crédito disponible (el \"Servicio\"). Tenga en cuenta que no es posible llamar a otro número de teléfono en los EE. UU. mediante la aplicación y que no es posible utilizar la aplicación, ni realizar llamadas desde la aplicación, si se encuentra fuera de EE. UU.</p>\n" +
            "    \n" +
            "<p>El Servicio solo está disponible si tiene un dispositivo compatible (un dispositivo con Android 6.0 y superior o iOS 9 o superior). Usted será responsable de actualizar su Aplicación de vez en cuando. Puede descargar la aplicación en un dispositivo compatible y luego debe ingresar un número de teléfono móvil válido.</p>\n" +
            "    \n" +
            "<p>Deberá llevar a cabo un proceso de validación de seguridad para confirmar que está utilizando la aplicación para el número de teléfono móvil que nos ha proporcionado. La cuenta de la aplicación y el contenido no se pueden compartir, y solo pueden ser utilizados por la persona que sea titular de la cuenta para el número de teléfono móvil correspondiente,</p>\n" +
            "    \n" +
            "<p>Tan pronto como se registre y comience a usar la aplicación, TalriVex almacenará los registros de sus llamadas de voz realizadas a través de la aplicación indefinidamente, a menos que elimine sus llamadas del historial de llamadas o eliminemos su cuenta por inactividad. Puede eliminar una llamada del historial de llamadas dentro de la aplicación para que la llamada ya no aparezca en la aplicación seleccionando la llamada y presionando el botón Eliminar. Eliminar la aplicación de su dispositivo antes de eliminar llamadas de su historial de llamadas dentro de la aplicación permitirá que el historial de llamadas muestre esas llamadas dentro de la aplicación en su próxima instalación de la aplicación. Debe eliminar las llamadas de su historial de llamadas antes de eliminar su registro de llamadas en la aplicación si ya no desea un registro de esas llamadas para mostrar dentro de la aplicación.\n" +
                    "Es su responsabilidad asegurarse de que la información privada o confidencial se elimine de la aplicación. TalriVex no es responsable de ninguna información que no se borre correctamente de la aplicación de acuerdo con las instrucciones en estos términos.</p>\n" +
            "    \n" +
            "<p>La aplicación es solo para comunicaciones de persona a persona.</p>\n" +
            "    \n" +
            "<p>La aplicación no es un reemplazo para su teléfono móvil. La aplicación no admite llamadas a todos los números y no le permite hacer llamadas de emergencia.</p>\n" +
            "    \n" +
            "<p><strong>2. Cargos</p></strong>\n" +
            "\n" +
            "<p>No hay un cargo de suscripción mensual por la aplicación. Sin embargo, para hacer llamadas usando la aplicación debe tener suficiente crédito. Puede agregar crédito a su cuenta mediante el complemento en incrementos de $ 5 / $ 10 / $ 20 utilizando una tarjeta de crédito o débito y PayPal. Una vez que haya rellenado los datos de su tarjeta y enviado su pago, el monto será restado de su tarjeta de débito/crédito y agregado a su saldo de crédito de TalriVex.</p>\n" +
            "\n" +
            "<p>Las llamadas realizadas con la aplicación se cobrarán por minuto, a las tarifas establecidas en \"Tarifas de llamadas\" en la aplicación. Nos reservamos el derecho de cambiar las tarifas de llamadas (incluidos los destinos de promoción) en cualquier momento sin previo aviso por escrito.\n" +
                    "Es posible que su proveedor de servicios móviles le cobre también por las llamadas conectadas a la aplicación. Si tuviera un paquete de minutos, este cargo puede deducirse de su asignación habitual.</p>\n" +
            "\n" +
            "<p>Para acceder al Servicio, la Aplicación le pedirá que marque números de acceso de EE. UU. Para iniciar llamadas debe consultar con su proveedor de servicios móviles antes de utilizar la Aplicación para determinar qué cargos se le pueden aplicar. Para hacer una llamada usando la aplicación, debe tener al menos suficiente crédito para llamar a su número seleccionado durante 1 minuto (es decir, si está llamando a un número en un país donde el cargo por minuto es de $ 0.15, debe tener al menos $ 0.15 Crédito para activar la llamada si está llamando a un país donde el cargo por minuto es $ 0.03 debe tener al menos $ 0.03). Nuestro sistema anunciará la tasa y la duración de la llamada disponible en función de su saldo cuando inicie una llamada. Las llamadas finalizarán automáticamente cuando el saldo de su cuenta llegue a cero.</p>\n" +
            "\n" +


            "No se realizará el reembolso de una recarga siempre que: (i) sea posterior a 90 días (ii) esté consumida parcialmente (iii) venga de una oferta o promoción de marketing .\n" +
                    "<p>El crédito/saldo de la aplicación caducará a los 6 meses en caso de no haber sido utilizado. </p>\n" +


            "    \n" +
            "<p><strong>3. Créditos</p></strong>\n" +
            "\n" +
            "<p>Los usuarios no pueden intercambiar crédito por dinero en efectivo o cualquier otra cosa de valor igual o no igual. El importe de la promoción \"Invita un amigo\" que envía la App a un \"amigo\" no pueden ser reembolsados con el pago mínimo de $ 5 que les permitió participar en la oferta de Recomienda a un amigo y obtener el crédito.\n" +
                    "El crédito aparecerá en la pantalla \"Balance\" en la aplicación como crédito gratis y aparecerá por separado en el saldo pagado del usuario. El crédito de recompensa se mostrará por separado en la página de \"Historial de Saldo\" también. Este saldo correspondiente a la promoción \"Invita una amigo\" será cargado una vez el \"amigo\" haya descargado la aplicación, se haya registrado en ella y haya hecho al menos una recarga de mínimo $5.</p>\n" +
            "\n" +
            "<p><strong>4. Ofertas promocionales</p></strong>\n" +
            "\n" +
            "<p>Podemos hacer ciertas ofertas promocionales disponibles de vez en cuando. Actualmente, usuarios de aplicaciones registradas que han completado: (i) al menos una vez; y (ii) al menos $ 5, puede referir la Aplicación (\"Referente\") a un nuevo usuario (\"Árbitro\") \"compartiendo\" la Aplicación y generando un código promocional de URL específico (esto se puede enviar a mi mensaje de texto, correo electrónico, mensaje multimedia o redes sociales) (\"Código compartido\").</p>\n" +
            "\n" +
            "<p>Si el \"amigo\" descarga la Aplicación de un Código de Participación y, dentro de los 30 días de recibir el Código de Participación, registra una cuenta y realiza una recarga exitosa de al menos $ 5, entonces el amigo y el Referente ganarán $ 1 de crédito de TalriVex gratis ( \"Crédito\"). El Crédito se aplicará a las cuentas del Referidor y de los Amigos entre las 24 y 48 horas de que el amigo realice la recarga exitosa (la \"Oferta de Recomienda a un Amigo\").</p>\n" +
            "\n" +
            "<p>Nos reservamos el derecho de cambiar el valor de la oferta de recomendar a un amigo en cualquier momento sin previo aviso al remitente o al árbitro. También nos reservamos el derecho de finalizar esta Oferta en cualquier momento, sin previo aviso.</p>\n" +
            "    \n" +
            "<p><strong>5. Subcuentas y Transferencia de saldo</p></strong>\n" +
            "\n" +
            "<p>Subcuenta. La Aplicación cuenta con la funcionalidad de agregar o eliminar una subcuenta, lo que permite que cuente con una subcuenta ingresando un número de teléfono móvil y presionando el botón \"Agregar\" que enviará una invitación por SMS a otro usuario para convertirse en una subcuenta de la cuenta principal. </p>\n" +
            "\n" +
            "<p>La cuenta del usuario principal, podrá realizar la transferencia de saldo/crédito a la subcuenta así como ver el historial de llamadas de la subcuenta. Las llamadas realizadas por la subcuenta se financiarán con el saldo/crédito de la cuenta principal, una vez aceptada la invitación para convertirse en subcuenta.</p>\n" +
            "\n" +
            "<p>El usuario principal podrá eliminar cualquier número asociado como subcuenta en cualquier momento en la opción \"Eliminar\" del apartado subcuenta. A partir de entonces el usuario principal ya no podrá ver el historial de llamadas de la subcuenta y el saldo de la cuenta secundaria se reducirá a cero.</p>\n" +
            "\n" +
            "<p>La transferencia de saldo. La Aplicación le permite transferir fondos de su cuenta a la de otra cuenta de usuario. Para ello se debe ingresar el número de teléfono móvil de un usuario existente en la Aplicación y una cantidad para transferir a dicho número de teléfono móvil. El usuario final deberá confirmar el número de teléfono móvil y la cantidad antes de iniciar la transferencia. Los fondos se deducirán automáticamente de la cuenta del iniciador y se agregaran a la cuenta del destinatario que recibirá una notificación de recepción de fondos del remitente.</p>\n" +
            "\n" +
            "<p>El remitente tendrá 24 horas para deshacer la transferencia de saldo, si los fondos aún están disponibles en la cuenta del destinatario, entonces se deducirán de la cuenta del destinatario automáticamente y se volverán a agregar a la cuenta del usuario iniciador.</p>\n" +
            "\n" +
            "<p>Nos reservamos el derecho de cambiar la funcionalidad de subcuenta y la transferencia de saldo en cualquier momento sin previo aviso. También nos reservamos el derecho de finalizar estas funcionalidades en cualquier momento, sin previo aviso.</p>\n" +
            "\n" +
            "<p><strong>6. Impuestos</p></strong>\n" +
            "\n" +
            "<p>Nuestras tarifas y cargos incluyen ciertos impuestos, recargos o tarifas impuestos por el gobierno federal, estatal y local sobre el uso del Servicio. Además, a nuestra discreción, podemos dejar de incluir cualquier parte de estos montos en nuestras tarifas y cargos. En caso de que no se incluyan las tarifas e impuestos aplicables en relación con su compra o uso del Servicio, o dejamos de incluir dichas tarifas e impuestos en nuestras tarifas y cargos, usted es responsable y debe pagar las tarifas e impuestos aplicables además al pago de su Servicio.</p>\n" +
            "    \n" +
            "<p><strong>7. Responsabilidades del cliente </p></strong>\n" +
            "\n" +
            "<p>Usted es responsable de mantener sus datos de inicio de sesión de TalriVex seguros y de su(s) dispositivo(s). No comparta estos detalles y manténgalos seguros. Es su responsabilidad asegurarse de que su(s) dispositivo(s) sea(n) seguro(s) y no accesible para otros. No somos responsables de las pérdidas o los cargos en que incurra como resultado de la imposibilidad de mantener su(s) dispositivo(s) o su sesión de TalriVex en la seguridad de los datos.</p>\n" +
            "\n" +
            "<p>Usted reconoce que todos los derechos de propiedad intelectual de la Aplicación, en cualquier parte del mundo, nos pertenecen a nosotros o a nuestros licenciantes/Proveedores, que los derechos de la Aplicación se le otorgan (no se venden) y que no tiene derechos sobre la Aplicación o que el derecho a usarlo de acuerdo con estos términos.</p>\n" +
            "\n" +
            "<p>Es posible que la aplicación no admita algunas características del dispositivo establecidas por el fabricante del dispositivo, por ejemplo, anonimizando su ID de llamada. Las llamadas anónimas no se pueden hacer desde la aplicación.</p>\n" +
            "\n" +
            "<p>No tendremos ninguna responsabilidad por cualquier disminución en la funcionalidad del dispositivo como resultado de su uso de la aplicación. Los números que haya bloqueado en su cuenta de dispositivo móvil (por ejemplo, llamadas internacionales) no se aplicarán en la aplicación.</p>\n" +
            "\n" +
            "<p><strong>8.  Usos inadecuados de la Aplicación</p></strong>\n" +
            "\n" +
            "<p>No debes usar la aplicación:</p>\n" +
            "\n" +
            "- Para cualquier aplicación que constituye, promueve o se utiliza en relación con spyware, adware, otros programas maliciosos o código;\n" +
            "- Para fines ilegales o fraudulentos, o en conexión con un delito u otra actividad ilegal;\n" +
            "- Enviar, recibir, cargar, descargar, usar o reutilizar cualquier material que sea ilegal, ofensivo, abusivo, malicioso, amenazante, racista, indecente, difamatorio, peyorativo, obsceno, amenazante o censurable;\n" +
            "- Para hostigar, acechar, causar molestias, causar molestia o ansiedad innecesaria a cualquier persona, hacerse pasar por otra persona o actuar de una manera que pueda ser razonablemente objetable o perjudicial para terceros;\n" +
            "- Para uso comercial, de negocios o no razonable;\n" +
            "- De cualquier manera que viole los derechos de autor, marca registrada, confianza, privacidad o infrinja los derechos de propiedad intelectual de otros;\n" +
            "- De cualquier manera que cause, o pueda causar, que los Servicios o el acceso a los Servicios se vean interrumpidos, dañados o deteriorados de alguna manera;\n" +
            "- Iniciar el envío de publicidad no solicitada o material promocional, incluyendo, sin limitación, correo no deseado por razones comerciales o no comerciales; o a través de una Puerta de enlace para que el Servicio se brinde a través de la Puerta de enlace a terceros.\n" +
            "    \n" +
            "<p><strong>9. Indemnización</p></strong>\n" +
            "\n" +
            "<p>Si un tercero presenta un reclamo contra nosotros en relación con, o como resultado de (i) su incumplimiento de estos términos; (ii) su incumplimiento de cualquier ley aplicable de regulación; (iii) su infracción o violación de los derechos de terceros (incluidos los derechos de propiedad intelectual); o (iv) cualquier contenido que usted transmita a través del servicio, indemnizará y mantendrá indemne a TalriVex de y en contra de todos los daños, responsabilidades, pérdidas, costos y gastos (incluidos los honorarios legales razonables y los costos) relacionados con dicho reclamo.</p>\n" +
            "\n" +
            "<p><strong>    \n" +
            "10. Descargo de responsabilidad</p></strong>\n" +
            "    \n" +
            "<p>No declaramos ni garantizamos que la Aplicación no contiene imprecisiones, errores, retrasos, errores o interrupciones. No podemos prometer que la Aplicación estará libre de interrupciones o que el Servicio es confiable, de cierta calidad, precisa, completa o válida.</p>\n" +
            "\n" +
            "<p>La aplicación cuenta con el cuidado y la habilidad razonables de un proveedor de aplicaciones gratuitas que se desarrollan para permitir su uso en múltiples sistemas operativos y dispositivos con una funcionalidad que variará como resultado. Aparte de esto y según lo exija la ley, se proporciona \"tal cual\" sin garantía, expresa o implícita, de ningún tipo, y renunciamos expresamente a todas y cada una de las garantías de idoneidad para el propósito, disponibilidad, almacenamiento de datos, seguridad, título y / o no infracción Usted usa la aplicación bajo su propia discreción y riesgo.</p>\n" +
            "    \n" +
            "<p><strong>11. Otros términos</p></strong>\n" +
            "    \n" +
            "<p>Usted acepta que estos términos pueden ser asignados por nosotros a cualquier tercero sin su consentimiento. Nos reservamos el derecho de enmendar, terminar o suspender este Servicio en cualquier momento.</p>\n" +
            "    \n" +
            "<p>Estos términos se rigen por la ley del estado de Florida y están sujetos a la jurisdicción exclusiva de los tribunales del estado de Florida, a los cuales usted y nosotros nos sometemos. Puede ponerse en contacto con nosotros para recibir asistencia por correo electrónico en la siguiente dirección:  [EMAIL]  </p>\n" +
            "    \n" +
            "<p>Fecha de vigencia: estos Términos de uso se actualizaron por última vez el 7/24/2018.</p>\n" +
            "\n" +
            "</div>\n" +
            "</div>";

    //Privacy Policy Text
    public static String PRIVACYPOLICYTEXT_ES = "<div>\n" +
            "<div>\n" +
            "    \n" +
            "<strong>Política de Privacidad de TalriVex</strong>\n" +
            "    \n" +
            "<p><br>\n" +
            "La aplicación TalriVex (\"Aplicación\") y nuestro sitio web (\"web\") está a su disposición por parte de Northwind Telecom, Inc. (\"nosotros\", \"nuestro\" o \"nosotros\"). Nos comprometemos a proteger la privacidad de su información personal. Para proteger mejor su privacidad, proporcionamos este aviso que explica nuestras prácticas de información en línea y las elecciones que puede hacer sobre la forma en que se utiliza su información en nuestro sitio.</p>\n" +
            "    \n" +
            "<p>Esta Política de Privacidad (la \"Política\") establece nuestras políticas y procedimientos con respecto a la recopilación, el uso y el intercambio de su información personal.\n" +
                    "También explicamos los pasos que tomamos para proteger su información y cómo puede limitar la recopilación, el uso y el intercambio de su información. Esta Política está incorporada y sujeta a los Términos de uso de TalriVex. Asegúrese de leer y estar de acuerdo con nuestros Términos de uso si desea utilizar la Aplicación o visitar nuestro sitio web (colectivamente, el \"Servicio\").</p>\n" +
            "    \n" +
            "<p>Es posible que actualicemos esta Política de vez en cuando y que deba revisarla periódicamente para conocer los cambios. Cualquier política actualizada se publicará en nuestro sitio web y la aplicación.</p>\n" +
            "    \n" +
            "<p><strong>Información que recopilamos y cómo la utilizamos</strong></p>\n" +
            "    \n" +
            "<p>Como parte del Servicio, puede proporcionarnos cierta información, como su nombre, dirección de correo electrónico, número de teléfono móvil, información de pago y otra información personal necesaria para verificar su número de teléfono y/o para que podamos proporcionarle Atención al cliente. Además, la aplicación recopila automáticamente otra información como su código de seguridad, contraseña y credenciales de inicio de sesión, indicadores de rendimiento y diagnóstico relacionados con el servicio, registros de llamadas, números de tráfico de red, información de contacto del teléfono o red social, información sobre su dispositivo, red móvil y su conexión a Internet, su dirección IP, sus visitas a nuestro sitio web y los sitios web de los que proviene e ingresa, información de ubicación del dispositivo, otra información de terceros que nos ayudan a operar, proporcionar y personalizar nuestro servicio.</p>\n" +
            "    \n" +
            "<p>Podemos utilizar su dirección de correo electrónico y número de teléfono móvil para enviarle mensajes sobre el Servicio. También podemos utilizar el correo electrónico y número de móvil para mantenerlo actualizado con noticias sobre el servicio, campañas de marketing y promociones. Si no desea que lo mantengamos informado por correo electrónico, contáctenos en [EMAIL].</p>\n" +
            "    \n" +
            "<p>La aplicación recopila y procesa información sobre la demografía y el uso del servicio que ayudan a guiar y llevar a cabo actividades de marketing de nuestros servicios.</p>\n" +
            "    \n" +
            "<p>El uso de información en esta categoría es general y de ninguna manera se puede utilizar para identificar usuarios específicos, números de teléfono o direcciones de correo electrónico. </p>\n" +
            "    \n" +
            "<p>World Chat no vende ni licencia su información a terceros sin su consentimiento y World Chat no vende, alquila o arrienda sus listas de clientes a terceros.</p>\n" +
            "    \n" +
            "<p><strong>Compartir TalriVex </strong></p>\n" +
            "    \n" +
            "<p>Si utiliza nuestras herramientas de referencia para informar a un amigo sobre nuestro Servicio, la Aplicación le solicita que proporcione el número de teléfono o la dirección de correo electrónico de un amigo para enviar esta información específica. La aplicación no registra ni reutiliza esta información para comercializarla al amigo/destinatario. Los archivos adjuntos están estrictamente prohibidos y usted acepta expresamente no agregar ningún archivo adjunto a ninguna correspondencia enviada a través de la Aplicación o el sitio web. También acepta que no utilizará estas herramientas para ningún otro propósito, sino que compartirá este servicio de aplicación con otras personas.</p>\n" +
            "    \n" +
            "<p>Algunos de nuestros servicios le permiten compartir información con otros de manera pública. Si publica información sobre una función pública de nuestros Servicios o a través de sitios de redes sociales, complementos u otras aplicaciones, no olvide que esta información es pública en nuestros Servicios y, dependiendo de su configuración de privacidad, también puede hacerse pública en Internet. No podemos evitar o controlar el uso posterior de esta información, por lo tanto, asegúrese de publicar solo información que esté contento de que se vea públicamente. También podemos utilizar aún más la información pública que comparte, por diversas razones, como mejorar nuestro servicio y proporcionarle contenido relevante, y analizar tendencias.</p>\n" +
            "    \n" +
            "<p><strong>Uso compartido de información</strong></p>\n" +
            "    \n" +
            "<p>Solo compartiremos su información con terceros (por ejemplo, las empresas o proveedores de nuestro grupo):</p>\n" +
            "    \n" +
            "- Con su consentimiento (incluido lo establecido en esta Política), para ayudarnos a operar, proporcionar, mejorar, comprender, personalizar, apoyar y comercializar nuestros Servicios, y para fines generales, operativos y administrativos.<br>\n" +
            "- Como sea razonablemente necesario para proporcionarle los Servicios o para llevar a cabo sus instrucciones. Por ejemplo, podemos proporcionar la información de su tarjeta de crédito y su dirección de facturación a nuestra empresa de procesamiento de pagos con el único fin de procesar el pago de una transacción que haya solicitado.<br>\n" +
            "- Cuando se considere necesaria la asistencia de dicho tercero para que podamos informarle sobre nuevos productos, servicios, promociones o diferentes métodos de pago.<br>\n" +
            "- Donde sus datos se encuentran en una base anónima y agregada, lo que significa que no se puede identificar personalmente a partir de ella.<br>\n" +
            "- Cuando envía información interactuando con nuestros canales de redes sociales (por ejemplo, proporcionando un testimonio sobre uno de nuestros Servicios) podemos publicar la información que envió, junto con su nombre y país de origen en el sitio web y/o la aplicación y las redes sociales canales.<br>\n" +
            "- En el caso de que exista una venta de los activos de TalriVex o reestructuración corporativa, o como resultado de un cambio de control del Proveedor o de una de las compañías de su grupo, o en preparación de cualquiera de estos eventos. Cualquier tercero a quien se transfieren los activos o el Proveedor (o cualquier empresa del grupo) tendrá derecho a continuar utilizando la información que nos proporcione en la forma establecida en esta Política.<br>\n" +
            "    \n" +
            "<br>\n" +
            "    Además, en circunstancias especiales, podemos compartir su información:</p>\n" +
            "    \n" +
            "<p>\n" +
            "- Como razonablemente creemos que está permitido por ley o reglamento, incluidas citaciones, órdenes judiciales y órdenes de allanamiento, y según lo permita o exija la ley.<br>\n" +
            "- Para cumplir con cualquier obligación legal, o para hacer cumplir o aplicar los Términos de Servicio de TalriVex y / o cualquier otro acuerdo con usted; o para proteger los derechos, la propiedad o la seguridad de TalriVex y del proveedor, nuestros usuarios u otros, para proteger contra el uso fraudulento, malicioso, abusivo, no autorizado o ilegal de nuestros Servicios y para proteger nuestra red, Servicios, dispositivos y usuarios de tal uso.</p>\n" +
            "    \n" +
            "<p>Por último, podemos utilizar compañías de publicidad externas para publicar anuncios cuando haya visitado el sitio web y / o descargado la aplicación. Estas compañías pueden usar información (pero no información que incluya su nombre, dirección, dirección de correo electrónico o número de teléfono) sobre sus visitas al Sitio y otros sitios web con el fin de proporcionar anuncios sobre bienes y servicios de su interés. Si desea obtener más información sobre esta práctica y conocer sus opciones para que estas empresas no la utilicen, contáctenos en el siguiente correo electrónico ([EMAIL).</p>\n" +
            "    \n" +
            "<p>Sus datos pueden almacenarse y procesarse en cualquier país en el que TalriVex o el proveedor y sus filiales, subsidiarias o agentes tengan instalaciones. Al utilizar los Servicios, usted acepta dicha transferencia de información fuera de su país.</p>\n" +
            "    \n" +
            "<p><strong>Revisar y cambiar su información personal</strong></p>\n" +
            "    \n" +
            "<p>Ocasionalmente, podemos solicitarle que brinde información sobre sus experiencias de uso de la Aplicación u otras partes de los Servicios que se utilizarán para mejorar la calidad y la prestación de los Servicios. Usted no tiene ninguna obligación de proporcionar dicha información.</p>\n" +
            "    \n" +
            "<p>Como miembro registrado, puede revisar y cambiar su información personal en cualquier momento accediendo a su cuenta en la Aplicación. Asegúrese de actualizar su información personal puntualmente si se modifica o se vuelve incorrecta. \n" +
                    "Podemos retener cierta información de cuentas cerradas para que podamos cumplir con la ley, evitar fraudes, ayudar con investigaciones, resolver disputas, analizar o solucionar problemas de programas, hacer cumplir nuestros Términos de uso o tomar otras medidas permitidas por la ley. </p>\n" +
            "    \n" +
            "<p>Del mismo modo, si su cuenta de usuario finaliza o se suspende, podemos mantener cierta información para evitar que vuelva a registrarse.\n" +
                    "Toda la información que se envía voluntariamente en los formularios de comentarios en el sitio web se utiliza para la aplicación a fin de revisar estos comentarios y mejorar el servicio de la aplicación y el sitio web.</p>\n" +
            "    \n" +
            "<p>La aplicación se reserva el derecho de utilizar información anónima con fines de marketing, por ejemplo, mostrando los comentarios seleccionados en el sitio web o en otras comunicaciones. Además, la aplicación puede solicitarle de vez en cuando que brinde información sobre sus experiencias que se utilizarán para medir y mejorar la calidad. En ningún momento tiene la obligación de proporcionar ninguno de esos datos.</p>\n" +
            "    \n" +
            "<p><strong>Opciones/Desactivar</strong></p>\n" +
            "    \n" +
            "<p>Podemos enviarle mensajes sobre actualizaciones, fallos, alertas y otros tipos de problemas relacionados con aspectos técnicos y/o la usabilidad de la Aplicación y otras partes de los Servicios. También podemos ponernos en contacto con usted para mantenerlo actualizado con las noticias sobre TalriVex y los Servicios, incluidos nuevos productos, campañas, promociones y métodos de pago.</p>\n" +
            "    \n" +
            "<p>Si prefiere no recibir información de marketing o desea desactivar totalmente su información de cuenta, siga las instrucciones específicas de los mensajes promocionales o envíenos un correo electrónico a Servicio al cliente a [EMAIL] Tenga en cuenta que estas opciones de comunicación no se aplican a las comunicaciones de servicio obligatorio que se consideran parte de los Servicios, que puede recibir periódicamente a menos que elimine la aplicación.</p>\n" +
            "    \n" +
            "<p><strong>SMS de Marketing </strong></p>\n" +
            "    \n" +
            "<p>TalriVex ocasionalmente puede enviarle SMS promocionales. Puede cancelar estos mensajes SMS en cualquier momento enviando un mensaje de texto STOP al número desde donde recibió el SMS. A partir de entonces, no recibirá mensajes SMS promocionales adicionales de TalriVex. Si desea unirse nuevamente, solo avísenos enviando un correo electrónico a [EMAIL] y comenzaremos a enviarle nuevamente mensajes promocionales. </p>\n" +
            "    \n" +
            "<p><strong>Correos electrónico de Marketing </strong></p>\n" +
            "    \n" +
            "<p>Los correos electrónicos de marketing que reciba de nosotros incluirán una función de cancelación de suscripción que generalmente se encuentra en la parte inferior del correo electrónico que puede utilizar para optar por no recibir futuros correos electrónicos de marketing. Estos correos electrónicos incluyen promociones, campañas de marketing, nuevos productos y / o información relacionada.</p>\n" +
            "    \n" +
            "<p><strong>Información compartida con entidades publicitarias de terceros o redes sociales.</strong></p>\n" +
            "    \n" +
            "<p>TalriVex puede compartir cierta información, incluyendo direcciones de correo electrónico y números de teléfono móvil, con terceros como Google o Facebook con fines de marketing, publicidad y análisis, incluida la entrega de campañas publicitarias y la preparación y el intercambio de informes comerciales y de marketing agregados, perfiles demográficos y entregar publicidad dirigida sobre productos y servicios. Solicitamos que todos estos proveedores y socios protejan su información y limiten el uso de los datos para los fines para los cuales fueron provistos.\n" +
                    "Sitios de terceros \n" +
                    "Nuestra web o aplicación puede contener enlaces a otros sitios web de terceros o puede acceder a aplicaciones desde un sitio de terceros. No tenemos control sobre estos sitios de terceros y no somos responsables de las prácticas de privacidad ni del contenido de estos sitios y plataformas de terceros. Le recomendamos que revise las políticas y prácticas de los sitios que visita.\n" +
                    "\n" +
                    "Le recomendamos que también revise la política de privacidad de los sitios de terceros, que pueden incluir prácticas que son diferentes de las prácticas que se describen aquí.</p>\n" +
            "    \n" +
            "<p><strong>Uso de Cookies</strong></p>\n" +
            "    \n" +
            "<p>Para mejorar su experiencia con nuestra web, usamos \"cookies\". Las cookies son piezas de información, que consisten en un archivo de texto, utilizado por el navegador de su ordenador para almacenar sus preferencias. Usamos cookies de sesión y persistentes. Las cookies, por sí mismas, no identifican a los usuarios, las cookies no nos dicen su dirección de correo electrónico u otra información de identificación personal a menos que decida proporcionarnos esta información.\n" +
            "\n" +
            "Cuando visita la Aplicación y/o nuestro sitio web, nosotros y nuestros socios comerciales podemos utilizar cookies y otras tecnologías de seguimiento para diversos fines.\n" +
            "Puede desactivar la cookie y la información no será recopilada. Consulte las instrucciones de ayuda de su navegador para obtener más información sobre las cookies y sobre cómo administrar su uso. Si elige rechazar las cookies, algunas de las funcionalidades de un sitio web pueden verse afectadas.</p>\n" +
            "    \n" +
            "<p><strong>Seguridad</strong></p>\n" +
            "    \n" +
            "<p>La aplicación ha implementado procedimientos físicos, electrónicos y administrativos apropiados para salvaguardar y ayudar a prevenir el acceso no autorizado, mantener la seguridad de los datos y usar correctamente la información que recopilamos en línea. Toda la información enviada está protegida por nuestro servidor seguro, que encripta automáticamente su información de identificación personal para que no pueda leerse mientras viaja por Internet.\n" +
            "\n" +
            "Aunque trabajamos arduamente para proteger la información que recopilamos y almacenamos, ningún programa es 100% seguro y no podemos garantizar que nuestras protecciones evitarán cualquier intento no autorizado de acceder, usar o divulgar esa información.</p>\n" +
            "    \n" +
            "<p><strong>Notificación de cambios</strong></p>\n" +
            "    \n" +
            "<p>  \n" +
            "La aplicación se reserva el derecho de modificar las disposiciones de esta política si lo considera necesario, por lo que le recomendamos que revise periódicamente los cambios. Podrá ver que se han realizado cambios al verificar para ver la fecha de vigencia publicada en la Política. Usted acepta que su uso continuado del servicio de la aplicación constituirá su aceptación de la Declaración de privacidad.\n" +
            "\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Mantener seguros a los niños</strong><br> <br> \n" +
            "\n" +
            "La aplicación no comercializa ni recaba información de niños menores de 13 años sin obtener consentimiento paterno verificable. Tenga en cuenta que permitir que un niño use un dispositivo o nuestro Servicio puede dar como resultado que se recopile la información de ese niño como se describe en esta Política. Es importante participar en las actividades en línea de su hijo para garantizar que la información solo se recopile con su consentimiento.  </p>\n" +
            "\n" +
            "<p><br>\n" +
            "          <strong>Información de red de propiedad del cliente CPNI</strong><br> <br>\n" +
            "    \n" +
            "CPNI es información que se pone a nuestra disposición únicamente en virtud de nuestra relación con usted que se relaciona con el tipo, cantidad, destino, configuración técnica, ubicación y cantidad de uso de los servicios de telecomunicaciones y VOIP interconectados que nos compra, así como también los relacionados datos de facturación.\n" +
            "Usted tiene un derecho y tenemos la obligación, bajo la ley federal, de proteger la confidencialidad de su CPNI. Usamos y compartimos su CPNI dentro del grupo de Compañías de TalriVex y con /a sus agentes, proveedores, contratistas y socios con fines de comercialización, incluso para ofrecerle servicios que son diferentes a los servicios que actualmente nos compra. Si no desea que su CPNI se use con los findes de comercialización descritos anteriormente, avísenos enviando un correo electrónico a [EMAIL] A menos que nos notifique, podremos utilizar su CPNI como se describe anteriormente y su elección seguirá siendo válida hasta que nos notifique que desea cambiar su selección. Su decisión sobre el uso de su CPNI no afectará la prestación de ningún Servicio que tenga actualmente con nosotros.\n" +
        "</p>\n" +
            "\n" +
            "<p><br>\n" +
            "    <strong>Póngase en contacto con nosotros </strong><br> <br>\n" +
            "\n" +
            "Si tiene alguna pregunta con respecto a esta declaración, o si desea obtener más información sobre nuestras prácticas de privacidad, póngase en contacto con nosotros en  [EMAIL]</p>\n" +
            "\n" +
            "    \n" +
            "</div>\n" +
            "</div>";

}
