/*
 * Turns the loaded template playlist into play items and prepares a template container for the
 * first ordinary one. initDispatch drops templates shorter than 5, sends timed templates to the
 * queue and the rest to the items list, and numbers each list from 0 in its own sequence. The
 * container's zone manager is looked up by the playlist data's name, so setPlayerInfo must be
 * called before initDispatch. When there is no ordinary item, or a NullPointerException occurs,
 * playArgs gets onPlayerPrepared(null); otherwise the container's prepared player is passed on to
 * it. releaseDispatch frees the container only if one was built.
 */
package com.evvato.playframe;

import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.app.playlist.TlPlaylistLoader;
import com.evvato.playdispatch.DispatchBase;
import com.evvato.playtemplate.PlayTemplateContainer;
import com.evvato.playtemplate.ZoneManager;
import com.evvato.playtemplate.ZoneManagerPool;
import com.evvato.winallplayer.core.PlaylistData;
import com.evvato.winallplayer.model.Template;

import java.util.Iterator;

public class PlayFrameContainer2 extends DispatchBase {

    private PlayTemplateContainer templateContainer;

    public void setPlayerInfo(PlaylistData playlistData) {
        this.playerInfo = playlistData;
    }

    private PlaylistData playerInfo;


    @Override
    public void initDispatch() {
        try {
            Iterator<Template> templates = TlPlaylistLoader.getInstance().getTlPlaylist().getTemplates().iterator();
            int indexNormal = 0;
            int indexTimer = 0;
            while (templates.hasNext()) {
                Template template1 = templates.next();
                FramePlayItem item = new FramePlayItem();
                item.loadFrom(template1);
                // A template shorter than 5 goes to neither list and does not advance either
                // index; for example, a length of 3 is skipped.
                if (template1.getLen() >= 5) {
                    if (template1.isIstiming()) {
                        this.queue.append(indexTimer, item);
                        indexTimer++;
                    } else {
                        this.items.append(indexNormal, item);
                        indexNormal++;
                    }
                }

            }
            // Only the first ordinary item drives the container: its path is what init loads, and
            // its duration is the finish time.
            if (this.items != null && this.items.size() > 0) {
                System.out.println("mmmmmmm88888 ");
                // A null playerInfo throws here, and the catch below turns that into a null-player
                // report.
                ZoneManager zoneManager = ZoneManagerPool.getInstance().getZoneManager(context, playerInfo.getName());
                templateContainer = new PlayTemplateContainer(zoneManager);
                templateContainer.init(context,this.items.get(0).getPath());
                templateContainer.setConfig(playerInfo);
                templateContainer.setFinishTime(this.items.get(0).getDuration());
                // The listener is set before prepare() so the prepared player reaches playArgs
                // through the outer instance.
                templateContainer.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
                    @Override
                    public void onPlayerPrepared(Player2 player) {
                        System.out.println("mmmmmmm9999 ");
                        PlayFrameContainer2.this.playArgs.onPlayerPrepared(player);
                    }
                });
                templateContainer.prepare();
            } else {
                this.playArgs.onPlayerPrepared(null);
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught, for example when no playlist is loaded, and the
            // caller still gets a callback with null.
            e.printStackTrace();
            this.playArgs.onPlayerPrepared(null);
        }


    }

    @Override
    public void releaseDispatch() {

        if (templateContainer != null) {
            templateContainer.releaseContainer();
        }
    }

    public PlaylistData getPlayerInfo() {
        return playerInfo;
    }

    public PlayTemplateContainer getTemplateContainer() {
        return templateContainer;
    }
}
