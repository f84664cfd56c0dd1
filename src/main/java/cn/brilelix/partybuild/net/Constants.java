/*
 * Holds the server base address and every request URL built from it as compile-time string
 * constants for the network layer. Each endpoint is HOST_API followed by a relative path, so
 * changing HOST_API moves all of them at once, and interface fields are implicitly public, static
 * and final.
 */
package cn.brilelix.partybuild.net;

public interface Constants {
     /**
      * Ends with a slash because Retrofit requires its base URL to, and each path below is
      * appended with no leading slash; e.g. login becomes HOST_API followed by
      * mobile/uc/loginPost.
      */
     String HOST_API = "http://portal.example:8000/";

     /**
      * Points to a plain text file under app/apk rather than to a mobile/ endpoint.
      */
     String update=
     		HOST_API + "app/apk/version.txt";
    
    String getServiceCode=
    		HOST_API + "mobile/volunteer/getServiceCode";
    String getVolNums4System=
    		HOST_API + "mobile/volIndex/getVolNums4System";
   
    String login=HOST_API + "mobile/uc/loginPost";
   
    String updatePwd=HOST_API + "mobile/uc/updatePwd";
   
    String logoff=HOST_API + "mobile/uc/logOut";
    /**
     * Already carries its query string, so any further parameter must be appended with an
     * ampersand, not a question mark.
     */
    String home=HOST_API + "mobile/frontIndex/getAppIndex2?isIndex=0&pid=9828717&isParent=1";
    String getVolIndex=HOST_API + "mobile/volIndex/getVolIndex";
    /**
     * The pid is fixed in the query, so this URL always asks for the same column.
     */
    String getNavigationByColumn=
    		HOST_API + "mobile/cms/getNavigationByColumn?pid=9828717";
    String getStaticsPageByPerson=
    		HOST_API + "mobile/cms/getStaticsPageByPerson?pid=9828717&pageSize=20&pageIndex=0";
    /**
     * Same path as getNavigationByColumn, differing only in the pid value.
     */
    String getBookByColumn=HOST_API + "mobile/cms/getNavigationByColumn?pid=11056672";
    String getVolActivityPage=HOST_API + "mobile/volActivity/getVolActivityPage";
    String getUserInfo=HOST_API + "mobile/uc/getUserInfo";
    String getVolSearchCode=HOST_API + "mobile/volActivity/getVolSearchCode";
    String getOrgan=HOST_API + "mobile/partyOrgan/getOrgan";
    String getTotalStatis=HOST_API + "mobile/partyorgan/statis/getTotalStatis";
    String getDealStatis=HOST_API + "mobile/uc/getDealStatis";
    String getHelpRecordPage=HOST_API + "mobile/help/getHelpRecordPage";
    String getHelpRecordById=HOST_API + "mobile/help/getHelpRecordById";
    String delHelpRecord=HOST_API + "mobile/help/delHelpRecord";
    String getHelpBaseInfo=HOST_API + "mobile/help/getHelpBaseInfo";
    String getPatryHelpObjects=HOST_API + "mobile/help/getPatryHelpObjects";
    String updateHelpRecord=HOST_API + "mobile/help/updateHelpRecord";
    String getVisitRecordPage=HOST_API + "mobile/visit/getVisitRecordPage";
    String getVisitRecordById=HOST_API + "mobile/visit/getVisitRecordById";
    String delVisitRecord=HOST_API + "mobile/visit/delVisitRecord";
    String getVisitBaseInfo=HOST_API + "mobile/visit/getVisitBaseInfo";
    String getPatryVisitObjects=HOST_API + "mobile/visit/getPatryVisitObjects";
    String updateVisitRecord=HOST_API + "mobile/visit/updateVisitRecord";
    String getPartyMemberList=HOST_API + "mobile/organLife/getPartyMemberList";
    String getMobilePage=HOST_API + "mobile/organLife/getMobilePage";
    String getMetingTypeList=HOST_API + "mobile/organLife/getMetingTypeList";
    String getMobilePage2=HOST_API + "mobile/organLife/getMobilePage2";
    String saveMeeting=HOST_API + "mobile/organLife/saveMeeting";
    String saveMeetingContent=HOST_API + "mobile/organLife/saveMeetingContent";
    String getVolLoveList=HOST_API + "mobile/volunteer/getVolLoveList";
    String getVolunteerInfo=HOST_API + "mobile/volunteer/getVolunteerInfo";
    String getVolunteerPage=HOST_API + "mobile/volunteer/getVolunteerPage";
    String approveMobileVol=HOST_API + "mobile/volunteer/approveMobileVol";
    String saveMobileVolApply=HOST_API + "mobile/volunteer/saveMobileVolApply";
    String getPartyGuideRecordPage=HOST_API + "mobile/partyGuide/getPartyGuideRecordPage";
    String getPartyGuidePage=HOST_API + "mobile/partyGuide/getPartyGuidePage";
    String getPartyGuideObjectPage=HOST_API + "mobile/partyGuide/getPartyGuideObjectPage";
    String getPartyGuideObjectList=HOST_API + "mobile/partyGuide/getPartyGuideObjectList";
    /**
     * The dictionary code is fixed in the query, so this fetches only that one dictionary.
     */
    String getDictData=HOST_API + "mobile/datadict/getDictData?code=WTLB";
    String getMarkOrganList=HOST_API + "mobile/partyMap/getMarkOrganList";
    /**
     * save and detail are generic names; the paths show save goes to partyGuide and detail to
     * partyMemberSa.
     */
    String save=HOST_API + "mobile/partyGuide/save";
    String detail=HOST_API + "mobile/partyMemberSa/detail";
    /**
     * The constant's name drops the Page suffix that its path carries.
     */
    String getMicroWish=HOST_API + "mobile/microWish/getMicroWishPage";
    String uploadFile=HOST_API + "mobile/fileUpload/uploadFile";
    /**
     * Goes to the fileUpload module's delete path, the same module as uploadFile.
     */
    String deletePicture=HOST_API + "mobile/fileUpload/delete";
    String saveMicroWish=HOST_API + "mobile/microWish/saveMicroWish";
    String updateMicroWish=HOST_API + "mobile/microWish/updateMicroWish";
    String approveMicroWish=HOST_API + "mobile/microWish/approveMicroWish";
    /**
     * Ends with id= so the caller appends the record id, e.g. partyGuideDetail + 42 ends in id=42.
     */
    String partyGuideDetail=HOST_API + "mobile/partyGuide/partyGuideDetail?id=";

}
