public class StringUtil{
    /**
     * Replaces, in place, one occurrence of each keywords[j] with tokens[j]; within each string the
     * search resumes at the previous match position, and a keyword that is not found is skipped.
     */
    public static void replaceAll(String[] arr_string, String[] keywords, String[] tokens){
        for (int i = 0; i < arr_string.length ; ++i){
            int pos = -1;
            for (int j = 0; j < keywords.length; ++j){
                int found = arr_string[i].indexOf(keywords[j], pos);
                if (found < 0){
                    continue;
                }
                pos = found;
                StringBuffer temp_strbuf = new StringBuffer(arr_string[i]);
                temp_strbuf.delete(pos, pos + keywords[j].length());
                temp_strbuf.insert(pos, tokens[j]);
                arr_string[i] = new String(temp_strbuf);
            }
        }
    }
}
