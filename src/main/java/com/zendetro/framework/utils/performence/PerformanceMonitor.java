/*
 * Reads host statistics through one shared Sigar instance and turns them into the small usage
 * objects of this package. Each Sigar-backed method rethrows any SigarException as the unchecked
 * PerformanceMonitorException, keeping its message and cause. getPerformence calls the five usage
 * readers in turn and stores their results in one Performance; the private constructor keeps the
 * class from being instantiated.
 */
package com.zendetro.framework.utils.performence;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.NetFlags;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;

public class PerformanceMonitor {
    /**
     * Created once when the class loads and used by every method except getJvmMemUsage.
     */
    private static Sigar sigar = new Sigar();

    private PerformanceMonitor() {
    }


    public static CpuInfo[] getCpuInfo() {
        try {
            return sigar.getCpuInfoList();
        } catch (SigarException se) {
        	throw new PerformanceMonitorException(se.getMessage(),se);
        }
    }

    public static CpuPerc[] getCupPerformence() {
        try {
            return sigar.getCpuPercList();
        } catch (SigarException se) {
            throw new PerformanceMonitorException(se.getMessage(),se);
        }
    }
    
    public static CpuUsage getCpuUsage()
    {
    	CpuPerc[] cpuPercs = getCupPerformence();
    	float idle=0,used=0;
    	for(CpuPerc cpuPerc:cpuPercs)
    	{
    		idle+=cpuPerc.getIdle();
    		used+=cpuPerc.getCombined();
    	}
    	// Averages the per-CPU values and scales them by 100: two CPUs with combined 0.2 and 0.6
    	// give (0.8 / 2) * 100 = 40; with no CPUs listed, the float division 0/0 yields NaN.
    	idle=idle/cpuPercs.length*100;
    	used=used/cpuPercs.length*100;
    	return new CpuUsage(used,idle);
    }

    public static Mem getPhysicsMem() {
        try {
            return sigar.getMem();
        } catch (SigarException se) {
            throw new PerformanceMonitorException(se.getMessage(),se);
        }
    }
    
    public static MemUsage getMemUsage()
    {
    	try {
    		Mem mem=sigar.getMem();
    		// Arguments go in used, free, total order, taken from Sigar's actual figures instead
    		// of its plain used and free.
    		return new MemUsage(mem.getActualUsed(),mem.getActualFree(),mem.getTotal());
        } catch (SigarException se) {
            throw new PerformanceMonitorException(se.getMessage(),se);
        }
    }
    
    public static NetworkUsage getNetworkUsage()
    {
		try {
			long rxBytes=0,rxPackets=0,rxErrors=0,rxDropped=0;
			long txBytes=0,txPackets=0,txErrors=0,txDropped=0;
			// Counters are summed over the interfaces that are up, giving one total per direction
			// rather than one per interface.
			String ifNames[] = sigar.getNetInterfaceList();
	        for (int i = 0; i < ifNames.length; i++) {
	            String name = ifNames[i];
	            NetInterfaceConfig ifconfig = sigar.getNetInterfaceConfig(name);
	            // Interfaces that are not up are skipped, so their counters are left out of the
	            // totals.
	            if ((ifconfig.getFlags() & NetFlags.IFF_UP) <= 0) {
	                continue;
	            }
	            NetInterfaceStat ifstat = sigar.getNetInterfaceStat(name);
	            rxBytes+=ifstat.getRxBytes();
	            rxPackets+=ifstat.getRxPackets();
	            rxErrors+=ifstat.getRxErrors();
	            rxDropped+=ifstat.getRxDropped();
	            
	            txBytes+=ifstat.getTxBytes();
	            txDropped+=ifstat.getTxDropped();
	            txErrors+=ifstat.getTxErrors();
	            txPackets+=ifstat.getTxPackets();
	        }
	        NetworkUsage networkUsage=new NetworkUsage();
	        networkUsage.setRxBytes(rxBytes);
	        networkUsage.setRxDropped(rxDropped);
	        networkUsage.setRxErrors(rxErrors);
	        networkUsage.setRxPackets(rxPackets);
	        networkUsage.setTxBytes(txBytes);
	        networkUsage.setTxDropped(txDropped);
	        networkUsage.setTxErrors(txErrors);
	        networkUsage.setTxPackets(txPackets);
	        
	        return networkUsage;
		} catch (SigarException se) {
			throw new PerformanceMonitorException(se.getMessage(),se);
		}
     }
    
    public static DiskUsage getDiskUsage()
    {
    	try {
    		Long used=0L,total=0L,free=0L;
	        FileSystem[] fslist = sigar.getFileSystemList();
	        for (FileSystem fileSystem : fslist) {
				// Only local-disk file systems add to the totals; any other type is skipped, and a
				// list with none returns all zeros.
				if (fileSystem.getType() == FileSystem.TYPE_LOCAL_DISK) {
	                FileSystemUsage usage = sigar.getFileSystemUsage(fileSystem.getDirName());
	                total+=usage.getTotal();
	                used+=usage.getUsed();
	                free+=usage.getFree();
	            }
			}
			// Order here is total, used, free, unlike MemUsage, which takes used, free, total.
			return new DiskUsage(total, used, free);
			
		} catch (SigarException se) {
            throw new PerformanceMonitorException(se.getMessage(),se);
		}
    }
    
    public static JvmMemUsage getJvmMemUsage()
    {
    	Runtime rt=Runtime.getRuntime();
    	// maxMemory is the most heap the JVM will try to use, totalMemory what it holds now, and
    	// freeMemory the unused part of that total.
    	return new JvmMemUsage(rt.maxMemory(), rt.totalMemory(), rt.freeMemory());
    }
    
    public static Performance getPerformence()
    {
    	// The readers run one after another, so the figures come from slightly different moments;
    	// a failure in any of them throws before a Performance is returned.
    	Performance performance=new Performance();
    	performance.setCpuUsage(getCpuUsage());
    	performance.setDiskUsage(getDiskUsage());
    	performance.setJvmMemUsage(getJvmMemUsage());
    	performance.setMemUsage(getMemUsage());
    	performance.setNetworkUsage(getNetworkUsage());
    	return performance;
    }
}
