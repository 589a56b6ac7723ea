/*
 * Blocks emoji in EditText input, and splits or rejoins strings so that two-char units starting
 * with a char flagged by isEmojiCharacter stay whole. addNoEmoji installs a TextWatcher that
 * snapshots the text before each change. The watcher checks only the inserted run with
 * containsEmoji and restores the snapshot on a match. splitStrWidthEmoji builds the element list
 * that getWordIndexFromCharIndex, getWord and substring then index and rejoin.
 */
package com.valnero.animation.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class EditTextUtils
{

    //edittext表情过滤
    public static void addNoEmoji(final EditText editText)
    {
        // Each call adds another watcher, so calling this twice on one field runs the check twice.
        editText.addTextChangedListener(new TextWatcher()
        {
            // inputAfterText holds the text as it was before the latest change, and cursorPos
            // holds where that change began. resetText marks the change caused by restoring the
            // text.
            private String inputAfterText;
            private int cursorPos;
            private boolean resetText;

            //光标开始位置，输入的长度
            private void checkEditInput(CharSequence s, int count)
            {
                // Empty text holds no inserted run, so it returns early.
                if (TextUtils.isEmpty(s))
                {
                    return;
                }
                // Keeps subSequence inside s. The inserted run starts at the change start
                // taken before the change.
                if (s.length() >= cursorPos && s.length() >= cursorPos + count)
                {
                    CharSequence inputStr = s.subSequence(cursorPos, cursorPos + count);
                    if (EditTextUtils.containsEmoji(inputStr.toString()))
                    {
                        // The flag is set before setText because setText calls this watcher back
                        // synchronously. Without it, that nested pass would overwrite the snapshot
                        // and check the restored text.
                        resetText = true;
                        Toast.makeText(editText.getContext(), "不支持输入Emoji表情符号", Toast.LENGTH_LONG).show();
                        //是表情符号就将文本还原为输入表情符号之前的内容
                        editText.setText(inputAfterText);
                        CharSequence text = editText.getText();
                        if (text instanceof Spannable)
                        {
                            Spannable spanText = (Spannable) text;
                            // The cursor goes to the end of the restored text, not back to
                            // cursorPos.
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // During the restoring pass, the snapshot and start position stay as they were.
                if (!resetText)
                {
                    cursorPos = start;
                    // 这里用s.toString()而不直接用s是因为如果用s，
                    // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
                    //inputAfterText也就改变了，那么表情过滤就失败了
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (!resetText)
                {
                    // Only changes that insert at least one char are checked, so pure deletions
                    // pass.
                    if (count >= 1)
                    {
                        checkEditInput(s, count);
                    }
                } else
                {
                    // The restoring pass clears the flag here, so the next edit is checked again.
                    resetText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String source)
    {
        // Stops at the first flagged char. An empty string returns false.
        int len = source.length();
        for (int i = 0; i < len; i++)
        {
            char codePoint = source.charAt(i);
            if (isEmojiCharacter(codePoint))
            {
                //确认有表情字符
                return true;
            }
        }
        return false;
    }


    public static String getWord(ArrayList<String> word, int index)
    {
        return word.get(index);
    }


    /**
     * Walks the elements with a running char offset and returns the one whose span holds
     * charIndex. A negative index or one past the end returns -1. For ab, a two-char pair and c,
     * charIndex 3 returns 1: ab covers 0 to 1 and the pair covers 2 to 3.
     */
    public static int getWordIndexFromCharIndex(ArrayList<String> word, int charIndex)
    {
        int index = -1;
        int start = 0;
        for (int i = 0; i < word.size(); i++)
        {
            if (charIndex >= start && charIndex < start + word.get(i).length())
            {
                index = i;
                break;
            }
            start += word.get(i).length();
        }
        return index;
    }


    /**
     * 分隔字符串，表情分割成一个字符数组
     */
    public static ArrayList<String> splitStrWidthEmoji(String msg)
    {
        // Null or empty input gives an empty list.
        ArrayList<String> characters = new ArrayList<String>();
        if (TextUtils.isEmpty(msg))
        {
            return characters;
        }
        for (int i = 0; i < msg.length(); i++)
        {
            boolean containsEmoji = isEmojiCharacter(msg.charAt(i));
            try
            {
                // A flagged char is taken together with the next char as one element, so a, a pair
                // and b give three elements.
                if (containsEmoji)
                {
                    // The start uses the old i and the end is i + 2. Because ++i already moved
                    // past the second char, the loop's own increment lands after it.
                    characters.add(msg.substring(i, ++i + 1));
                } else
                {
                    characters.add(String.valueOf(msg.charAt(i)));
                }
            } catch (StringIndexOutOfBoundsException e)
            {
                // A flagged char in last place has no partner, so substring throws. The exception
                // is rethrown with the whole input string as its message.
                StringIndexOutOfBoundsException error = new StringIndexOutOfBoundsException(msg);
                error.fillInStackTrace();
                throw error;
            }
        }
        return characters;
    }


    /**
     * Joins elements from start up to, but not including, end. start >= end gives an empty string,
     * and indices outside the list throw from ArrayList.get.
     */
    public static String substring(ArrayList<String> characterArrayList, int start, int end)
    {
        String substring = "";
        for (int j = start; j < end; j++)
        {
            substring += characterArrayList.get(j);
        }
        return substring;
    }

    /**
     * 判断是否是Emoji
     *
     * @param codePoint 比较的单个字符
     */
    public static boolean isEmojiCharacter(char codePoint)
    {
        // Flags several kinds of char: control chars below 0x20 except 0x0, tab, LF and CR; every
        // UTF-16 surrogate from 0xD800 to 0xDFFF, so both halves of a pair; 0xFFFE and 0xFFFF;
        // and, through the trailing OR, the single value 0x2764. The 0x10000 test always passes
        // because a char can't exceed 0xFFFF.
        return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) && (codePoint != 0xD) && ((codePoint < 0x20) || (codePoint > 0xD7FF))
                && ((codePoint < 0xE000) || (codePoint > 0xFFFD)) && ((codePoint < 0x10000) || (codePoint > 0x10FFFF)) || codePoint == 0x2764;
    }


}
