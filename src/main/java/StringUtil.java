public class StringUtil{
    /**
     * Replaces, in place, one occurrence of each keywords[j] with tokens[j]; each search resumes
     * at the previous match position.
     */
    public static void replaceAll(String[] arr_string, String[] keywords, String[] tokens){
        int pos = -1;
        for (int i = 0; i < arr_string.length ; ++i){
            for (int j = 0; j < keywords.length; ++j){
                pos = arr_string[i].indexOf(keywords[j], pos);
                StringBuffer temp_strbuf = new StringBuffer(arr_string[i]);
                temp_strbuf.delete(pos, pos + keywords[j].length());
                temp_strbuf.insert(pos, tokens[j]);
                arr_string[i] = new String(temp_strbuf);
            }
        }
    }
}
