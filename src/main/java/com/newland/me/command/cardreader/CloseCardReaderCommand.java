/*
 * Declares a command with no request fields, bound to code {-47, 2}; its reply,
 * SwipeCommandDescriptor, is a plain success result that carries no extra data.
 */
package com.newland.me.command.cardreader;

import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

@TaskBinding(code = {-47,
        2}, responseClass = CloseCardReaderCommand.SwipeCommandDescriptor.class)
public class CloseCardReaderCommand extends AbstractCommand {
    
    /**
     * 关闭刷卡器描述类
     */
    @TaskMarker
    public static class SwipeCommandDescriptor extends
            SuccessResult {
        
    }
    
}
