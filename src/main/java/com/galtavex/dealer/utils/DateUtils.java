/*
 * Provides string and date helpers for cart and return screens. Two builders write JSON arrays of
 * bookid and num pairs by hand, and two joiners produce comma lists of the book ids whose mtype is
 * "1". The second-based helpers format Unix-second strings, optionally with 30 minutes added.
 * toRelativeTime parses a GMT+8 date-time with the per-thread formatters, aligns it with the
 * default zone through TimeZoneUtils and picks a relative label.
 */
package com.galtavex.dealer.utils;

import android.util.Log;

import com.galtavex.dealer.model.BuyCartModel;
import com.galtavex.dealer.model.ReturnModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * SimpleDateFormat keeps mutable parsing state, so each thread gets its own instance;
	 * initialValue builds it on that thread's first get.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateTimeFormats = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
                @Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}
	};

	private static final ThreadLocal<SimpleDateFormat> dateFormats = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
                 @Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}
	};
        
            /**
             * Example: items (bookid 7, num 2) and (bookid 9, num 1) give
             * [{"bookid":"7","num":"2"},{"bookid":"9","num":"1"}]; both values are written as
             * quoted strings, and a null or empty list gives [].
             */
            public static String buildCartJson(List<BuyCartModel.DataBean> datas)
            {
                StringBuilder sb=new StringBuilder();
                    sb.append("[");
                    if (datas!=null) {
                        for(int i=0;i<datas.size();i++)
                        {
                            // A failure on one item is logged and the loop moves on to the next
                            // item.
                            try
                            {
                                sb.append("{\"bookid\"");
                                sb.append(":");
                                sb.append("\"");
                                sb.append(datas.get(i).getBookid());
                                sb.append("\"");
                               sb.append(",");
                               sb.append("\"num\"");
                                sb.append(":");
                                sb.append("\"");
                                sb.append(datas.get(i).getNum());
                                sb.append("\"},");
                            }
                            catch (Exception ex)
                            {
                                Log.e("","购物车编辑失败！");
                            }
			}
                        // Each item ends with a comma, so with at least one item the last
                        // character is that comma and becomes the closing bracket.
                        if (datas.size() > 0) {
                            sb.setCharAt(sb.length()-1,']');
                        } else {
                            sb.append("]");
                        }
                    }
                    else{
                        sb.append("]");
                    }
                   
                    return sb.toString();
            }
            
            
              /**
               * Builds the same array format as buildCartJson from return records.
               */
              public static String buildReturnJson(List<ReturnModel.ResultsBean> datas)
            {
                StringBuilder sb=new StringBuilder();
                    sb.append("[");
                    if (datas!=null) {
                        for(int i=0;i<datas.size();i++)
                        {
                            try
                            {
                                sb.append("{\"bookid\"");
                                sb.append(":");
                                sb.append("\"");
                                sb.append(datas.get(i).getBookid());
                                sb.append("\"");
                               sb.append(",");
                               sb.append("\"num\"");
                                sb.append(":");
                                sb.append("\"");
                                sb.append(datas.get(i).getNum());
                                sb.append("\"},");
                            }
                            catch (Exception ex)
                            {
                                Log.e("","购物车编辑失败！");
                            }
			}
                        if (datas.size() > 0) {
                            sb.setCharAt(sb.length()-1,']');
                        } else {
                            sb.append("]");
                        }
                    }
                    else{
                        sb.append("]");
                    }
                   
                    return sb.toString();
            }
             /**
              * Parses Unix seconds, scales them to milliseconds and formats them in the default
              * time zone; in UTC "60" gives 1970-01-01 00:01:00. Unparsable input leaves 0 and so
              * formats the epoch, and the preset fallback is returned only if formatting itself
              * throws.
              */
             public static String formatSecondsToDateTime(String second) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long secondLong = 0;
		try {
			secondLong = Long.parseLong(second) * 1000;
		} catch (Exception e) {
			System.out.println("String转换Long错误，请确认数据可以转换！");
		}
		String dateTime = "15m";
		try {
			dateTime = format.format(secondLong);
		} catch (Exception e) {
			System.out.println("String转换Date错误，请确认数据可以转换！");
		}
		return dateTime;
    }
             
              /**
               * Adds 1800 seconds (30 minutes) and stays in seconds, so "1000" gives 2800;
               * unparsable input returns null.
               */
              public static Long parseExpireTime(String second) {
      
        Long expireLong = null;
		try {
			expireLong = Long.parseLong(second)+(30*60);
		} catch (Exception e) {
			System.out.println("String转换Long错误，请确认数据可以转换！");
		}
		return expireLong;
    }
              
             /**
              * Works like formatSecondsToDateTime but adds 1800 seconds first, so "0" formats as
              * the epoch plus 30 minutes.
              */
             public static String formatExpireTime(String second) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long secondLong = 0;
		try {
			secondLong = (Long.parseLong(second)+(30*60)) * 1000;
		} catch (Exception e) {
			System.out.println("String转换Long错误，请确认数据可以转换！");
		}
		String dateTime = "15m";
		try {
			dateTime = format.format(secondLong);
		} catch (Exception e) {
			System.out.println("String转换Date错误，请确认数据可以转换！");
		}
		return dateTime;
    }
             
           
                /**
                 * Returns null for a null list and "" when no item has mtype "1"; matching ids 5
                 * and 8 give "5,8". The last comma becomes a space that trim then removes.
                 */
                public static String joinReturnBookIds(List<ReturnModel.ResultsBean> bookList) {
    	
    	String bookIds = null;
    	StringBuilder sb=new StringBuilder();
    
    	if(bookList!=null){
    		
    		for(int i=0;i<bookList.size();i++){
    			  
    			if("1".equals(bookList.get(i).getMtype())){
    		
 	    		
    	    		sb.append(bookList.get(i).getBookid());
    	    		sb.append(",");
    	    	
    	    		
    	    	
    			}
        	}
    		
    		if(sb.length()>0){
    			sb.setCharAt(sb.length() - 1, ' ');
    		}
    		bookIds = sb.toString().trim();
    		
    	}
    	
    	return bookIds;
    	
    }           
        
                                
                 /**
                  * Unlike joinReturnBookIds, this one returns null rather than "" when no item
                  * matches, because bookIds is assigned only inside the length check.
                  */
                 public static String joinBookIdsByMtype(List<BuyCartModel.DataBean> bookList) {
    	
    	String bookIds = null;
    	StringBuilder sb=new StringBuilder();
    
    	if(bookList!=null){    		
    		for(int i=0;i<bookList.size();i++){    			  
    			if("1".equals(bookList.get(i).getMtype())){
    		
 	    		
    	    		sb.append(bookList.get(i).getBookid());
    	    		sb.append(",");
    	    	
    	    		
    	    	
    			}
        	}
    		
    		if(sb.length()>0){
    			
    			 //将末尾的逗号替换为空格，再去除首尾空白
                sb.setCharAt(sb.length() - 1, ' '); 
    			
    			bookIds=sb.toString().trim();
    			
    		}
    		
    	}
    	
    	return bookIds;
    	
    }
    
        public static boolean isNotEmpty(String str){
		return ((str!=null)&&!str.equals(""));
	}

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isValid(String str) {
        return !isEmpty(str);
    }
        
        
          
    /**
     * Returns null instead of throwing when parsing fails; the caller passes in the formatter, so
     * the caller decides which thread's instance is used.
     */
    public static Date parseDate(String dateStr, SimpleDateFormat format) {
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException exp) {
            date = null;
        }
        return date;
    } 

    
    public static Date parseDateTime(String dateStr) {
        return parseDate(dateStr, dateTimeFormats.get());
    }
    
     /**
      * Treats the input as GMT+8 wall time. When the default zone's raw offset already matches,
      * the parsed value is used directly; otherwise it is shifted to the default zone. A string
      * that fails to parse yields "Unknown".
      */
     public static String toRelativeTime(final String dateStr) {
        // 按GMT+8解析时间，并换算到当前默认时区
        Date targetDate = null;
        if (TimeZoneUtils.isDefaultGmt8()) {
            targetDate = parseDateTime(dateStr);
        } else {
            targetDate = TimeZoneUtils.convertTimeZone(parseDateTime(dateStr), TimeZone.getTimeZone("GMT+08"),
                    TimeZone.getDefault());
        }

        String timeStamp = "Unknown";
        if (targetDate == null) {
            return timeStamp;
        }
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTime(targetDate);
        Calendar nowCal = Calendar.getInstance();
        // Compares yyyy-MM-dd strings in the default zone. For today, elapsed hours are truncated,
        // and under an hour minutes are shown with a floor of 1: 95 minutes ago gives 1 hour and
        // 20 seconds ago gives 1 minute.
        if (dateFormats.get().format(nowCal.getTime()).equals(dateFormats.get().format(targetCal.getTime()))) {
            // today
            int distanceWithHour = (int)((nowCal.getTimeInMillis() - targetCal.getTimeInMillis()) / (60 * 60 * 1000));
            if (distanceWithHour == 0) {
                long distanceWithMinutes = Math.max((nowCal.getTimeInMillis() - targetCal.getTimeInMillis()) / (60 * 1000), 1);
                timeStamp = distanceWithMinutes + "分钟前";
            } else {
                timeStamp = distanceWithHour + "小时前";
            }
        } else {
            // Adding the zone and DST offsets before dividing by a day's milliseconds gives a
            // local day number; 23:30 yesterday and 00:10 today differ by 1 and so show the
            // yesterday label although only 40 minutes apart.
            long targetDays = (targetCal.getTimeInMillis() + targetCal.get(Calendar.ZONE_OFFSET) + targetCal.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000);
            long nowDays = (nowCal.getTimeInMillis() + nowCal.get(Calendar.ZONE_OFFSET) + nowCal.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000);
            int betweenDays = (int)(nowDays - targetDays);
            // Day gaps of 3 to 30 show a count, 31 to 62 the one-month label, 63 to 93 two months
            // and 94 to 124 three months; anything else, including a negative gap for a future
            // time, shows the target date as yyyy-MM-dd.
            if (betweenDays == 0) {
                // same day
                int distanceWithHour = (int)((nowCal.getTimeInMillis() - targetCal.getTimeInMillis()) / (60 * 60 * 1000));
                if (distanceWithHour == 0) {
                    long distanceWithMinutes = Math.max(((nowCal.getTimeInMillis() - targetCal.getTimeInMillis()) / (60 * 1000)), 1);
                    timeStamp = distanceWithMinutes + "分钟前";
                } else {
                    timeStamp = distanceWithHour + "小时前";
                }
            } else if (betweenDays == 1) {
                timeStamp = "昨天";
            } else if (betweenDays == 2) {
                timeStamp = "前天 ";
            } else if (betweenDays > 2 && betweenDays < 31) {
                timeStamp = betweenDays + "天前";
            } else if (betweenDays >= 31 && betweenDays <= 2 * 31) {
                timeStamp = "一个月前";
            } else if (betweenDays > 2 * 31 && betweenDays <= 3 * 31) {
                timeStamp = "2个月前";
            } else if (betweenDays > 3 * 31 && betweenDays <= 4 * 31) {
                timeStamp = "3个月前";
            } else {
                timeStamp = dateFormats.get().format(targetDate);
            }
        }
        return timeStamp;
       
    }
    
   

}
