/*
 * Opens a PDF from the app's private "pdf" folder with MuPDF, shows its pages in a scrolling list
 * and offers its outline as a tree in a side drawer. initViews opens the document into core and
 * calls addDatas, which flattens the first three outline levels into fileBeans; initDatas then
 * needs both of them to build the page adapter and the tree adapter. A tree click maps the node id
 * back into outlineItems to scroll the page list, and onDestroy releases core.
 */
package cn.com.alnevex.nev.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alnevex.changancv.tools.ToastUtil;
import cn.com.alnevex.motorcade.Notification;
import cn.com.alnevex.motorcade.utils.FileBean;
import cn.com.alnevex.motorcade.utils.Node;
import cn.com.alnevex.motorcade.utils.SimpleTreeAdapter;
import cn.com.alnevex.motorcade.utils.TreeListViewAdapter;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.util.StatusUtils;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.OutlineItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.pdf_browse)
public class PDFBrowse extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.content_list)
    private ListView pdfLv;
    @ViewInject(R.id.content_listView)
    private LinearLayout mLinearLayoutView;
    @ViewInject(R.id.drawer_open)
    private RelativeLayout openDrawerRlyt;
    @ViewInject(R.id.Main_DrawerLayout)
    private DrawerLayout drawerLlyt = null;
    @ViewInject(R.id.Main_LeftLayout)
    private LinearLayout leftLlyt = null;
    @ViewInject(R.id.tree_view)
    private ListView treeLv;
    @ViewInject(R.id.section_name)
    private TextView titleTv;
    @ViewInject(R.id.drawer_back)
    private RelativeLayout backRlyt;

    /**
     * Filled only by addDatas and handed to the tree adapter in initDatas, so it must be complete
     * before initDatas runs; each bean's id is its outlineItems index and a root's parent is -1.
     */
    private List<FileBean> fileBeans = new ArrayList<>();
    private TreeListViewAdapter<FileBean> treeAdapter;
    /**
     * Stays null when no document was opened or the document has no outline; onClick relies on
     * that to refuse opening the drawer.
     */
    private OutlineItem outlineItems[];
    private MuPDFCore core;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusUtils.setTransparent(this);
        StatusUtils.setColor(this,getResources().getColor(android.R.color.transparent),0);
        StatusUtils.setStatusBarFontIconDark(this);
    }

    @Override
    public void initViews() {
        String path,name;
        String pdfName=getIntent().getStringExtra("pdfName");
        super.initViews();
        // Locked closed so the drawer cannot be swiped open; the only way in is the drawer_open
        // button, which checks for an outline first.
        drawerLlyt.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (core == null)
        {
            // For pdfName "a.pdf" this gives <files dir>/pdf/a.pdf; if that file is missing, core
            // stays null and addDatas is never called.
            path = getFilesDir().getAbsolutePath()+"/pdf/"+pdfName;
            File bookFile=new File(path);
            if (bookFile.exists()) {
                int lastSlashPos = path.lastIndexOf('/');
                name = new String(lastSlashPos == -1 ? path : path.substring(lastSlashPos + 1));
                System.out.println("Trying to openH5 " + path);

                // A failed open is swallowed and leaves core null, which addDatas then reports
                // with a toast before finishing the activity.
                try {
                    core = new MuPDFCore(this, path);
                } catch (Exception e) {
                }
                // Password-protected documents stop here, so no outline is read and fileBeans
                // stays empty.
                if (core != null && core.needsPassword()) {
                    return;
                }
                addDatas();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Releases the native document before the activity is torn down, and clears core
        // afterwards.
        if (core != null)
            core.onDestroy();
        core = null;
        super.onDestroy();
    }
    private void addDatas() {
        if (core==null){
            Notification.showToastMsg(PDFBrowse.this, "文件出错请重新下载");
            finish();
            return;
        }
        outlineItems = core.getOutline();
        if (outlineItems!=null&&outlineItems.length>0){
           // curParent and curStation hold the index of the latest level-0 and level-1 entry,
           // which become the parent ids of the children that follow; a child seen before any such
           // parent gets -1 and becomes a root.
           int curParent=-1;
           int curStation=-1;
            // Example: levels 0,1,2,1,0 give (id, parent) pairs (0,-1), (1,0), (2,1), (3,0),
            // (4,-1); entries at level 3 or deeper get no bean.
            for (int i=0;i<outlineItems.length;i++){
                if (outlineItems[i].level==0){
                    fileBeans.add(new FileBean(i,-1, outlineItems[i].title,outlineItems[i].page));
                    curParent=i;
                }else if(outlineItems[i].level==1){
                    fileBeans.add(new FileBean(i,curParent, outlineItems[i].title,outlineItems[i].page));
                    curStation=i;
                } else if(outlineItems[i].level==2){
                    fileBeans.add(new FileBean(i,curStation, outlineItems[i].title,outlineItems[i].page));

                }
            }
        }else {
            ToastUtil.show(context,"获取目录为空");
        }
    }

    @Override
    public void initDatas() {
        openDrawerRlyt.setOnClickListener(this);
        backRlyt.setOnClickListener(this);
        String pdfName=getIntent().getStringExtra("pdfName");
        // Shows the name up to its first dot, e.g. "manual.pdf" becomes "manual".
        titleTv.setText(pdfName.substring(0,pdfName.indexOf(".")));
        pdfLv.setAdapter(new MuPDFPageAdapter(this, core));
        try {
            // Reflection errors from the adapter are only printed, so the tree adapter is simply
            // not created.
            treeAdapter = new SimpleTreeAdapter<FileBean>(treeLv, PDFBrowse.this, fileBeans, 10);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        treeLv.setAdapter(treeAdapter);
        treeAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                // The clicked node's id is its outlineItems index (rows hidden by a collapse or
                // deeper than level two make the position differ), and the entry's page number
                // selects the matching row in the page list.
                pdfLv.setSelection(outlineItems[node.getId()].page);
                drawerLlyt.closeDrawer(leftLlyt);
            }
        });
        pdfLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onOptiClick(View view) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.drawer_open:
                // Without an outline the user gets a toast and the drawer stays shut.
                if(outlineItems==null){
                    Notification.showToastMsg(PDFBrowse.this, "该说明书没有目录");
                    return;
                }
                drawerLlyt.openDrawer(leftLlyt);
                break;
            case R.id.drawer_back:
                // The back control leaves the viewer; the MuPDF core is released in onDestroy.
                finish();
                break;
        }
    }
}
